/*
 * A read-only holder for a scan task. It has no setters, so its fields are filled only by JSON
 * parsing.
 */
package com.zenrivio.droidkit.trashcache;

import java.util.List;

/**
 * A scan task sent over the trash socket, e.g. {"task":1,"type":"big","minsize":1048576} or
 * {"task":1,"type":"cache","fileTypes":["image/png","other"]}.
 */
public class TaskBean {
    private TaskType type;
    /**
     * The minimum file size, for example 1048576. It is 0 when the JSON has no minsize.
     */
    private long minsize;
    /**
     * null when the JSON has no fileTypes.
     */
    private List<String> fileTypes;

    public TaskType getType() {
        return type;
    }

    public long getMinsize() {
        return minsize;
    }

    public List<String> getFileTypes() {
        return fileTypes;
    }
}
