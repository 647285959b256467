/*
 * Holds one storage location for the client, its path and a description, as plain fields with
 * accessors.
 */
package com.zenrivio.droidkit.model.device;

public class SdcardData {
    private String path;
    private String description;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
