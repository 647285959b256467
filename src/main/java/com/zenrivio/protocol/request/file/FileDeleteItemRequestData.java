/*
 * Single-field bean; despite its name, fileId holds the path of the file to delete.
 */
package com.zenrivio.protocol.request.file;

/**
 * One file to delete, by path.
 */
public class FileDeleteItemRequestData {
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
