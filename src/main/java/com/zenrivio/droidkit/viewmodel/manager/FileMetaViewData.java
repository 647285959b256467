/*
 * Holds only fileId, null until set; since it is the path, two entries for one path share an id.
 */
package com.zenrivio.droidkit.viewmodel.manager;

/**
 * A file as the file screens show it; its id is its path.
 */
public class FileMetaViewData {
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
