/*
 * Holds one boolean flag. It stays false when the JSON leaves the field out.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.media;

/**
 * JSON body of a media backup: {"delete":true} also lists the deleted media the scan found.
 */
public class MediaQuery {
    private boolean delete;

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
