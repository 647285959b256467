/*
 * Holds parentId and searchName as filled from a request body. Nothing in the class sets them.
 */
package com.zenrivio.droidkit.model.googlebuf.backup.file;

/**
 * JSON body of /backup/files: the folder to list and an optional name filter.
 */
public class FileQuery {
    private String parentId;
    private String searchName;

    public String getParentId() {
        return parentId;
    }

    public String getSearchName() {
        return searchName;
    }
}
