/*
 * A result record in which key, value and exception can only be set. subs nests further
 * InsertResult objects, so one reply can form a tree of results. Only subs can be read back
 * through a getter.
 */
package com.zenrivio.droidkit.model.googlebuf.restore.data;

import java.util.List;

/**
 * One restored item in a restore reply: its key, "success"/"failed", the exception text and the
 * results of its sub items (a calendar's events).
 */
public class InsertResult {
    private String key;
    private String value;
    private String exception;
    /**
     * Stays null until setSubs is called, which is the case for a result without sub items.
     */
    private List<InsertResult> subs;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public List<InsertResult> getSubs() {
        return subs;
    }

    public void setSubs(List<InsertResult> subs) {
        this.subs = subs;
    }
}
