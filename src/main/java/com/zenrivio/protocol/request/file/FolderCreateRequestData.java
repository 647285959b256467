/*
 * Bean naming a new folder: fileName is the name to create and parentId the folder it goes into.
 */
package com.zenrivio.protocol.request.file;

/**
 * A folder to create in parentId.
 */
public class FolderCreateRequestData {
    private String parentId;
    private String fileName;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
