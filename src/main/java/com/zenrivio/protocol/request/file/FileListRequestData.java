/*
 * Plain bean for a folder listing request, with a getter and setter per field and no parsing of
 * its strings.
 */
package com.zenrivio.protocol.request.file;

/**
 * Asks for the children [start, start + count) of a folder; an empty or "/" parentId is the storage root.
 */
public class FileListRequestData {
    private String parentId;
    /**
     * start and count have no initial values, unlike PageRequestData, so they are null until set.
     */
    private String start;
    private String count;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
