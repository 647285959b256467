/*
 * Wraps a list with one FileDeleteItemRequestData per file, readable through a getter only.
 */
package com.zenrivio.protocol.request.file;

import java.util.List;

/**
 * The files to delete.
 */
public class FileDeleteRequestData {
    private List<FileDeleteItemRequestData> delFileData;

    public List<FileDeleteItemRequestData> getDelFileData() {
        return delFileData;
    }
}
