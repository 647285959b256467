package com.zenrivio.protocol.request.transfer;

/**
 * One file of a transfer ask.
 */
public class DownloadData {
    private String name;
    private String fileType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
