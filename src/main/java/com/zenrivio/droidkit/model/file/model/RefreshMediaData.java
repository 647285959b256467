/*
 * Holds one mutable folder path, read and written only through its getter and setter.
 */
package com.zenrivio.droidkit.model.file.model;

/**
 * The folder whose files are scanned into the media store.
 */
public class RefreshMediaData {
    private String folder;

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
