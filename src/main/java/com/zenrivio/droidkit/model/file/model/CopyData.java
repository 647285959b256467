/*
 * Holds the source and target paths of one copy request as plain fields with accessors.
 */
package com.zenrivio.droidkit.model.file.model;

/**
 * Copies the file source to target.
 */
public class CopyData {
    private String source;
    private String target;

    public String getSource() {
        return source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }
}
