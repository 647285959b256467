/*
 * Plain search request bean with a getter and setter per field; the type string is matched
 * elsewhere, not here.
 */
package com.zenrivio.protocol.request.file;

/**
 * A search of the storage: files of a type (apk, zip, book, document, document_not_book, all, a kind such as
 * image, or an extension) whose name holds the keyword (any name when empty), items [start, start + count).
 */
public class FileSearchData {
    private String type;
    private String keyword;
    /**
     * start and count have no initial values, unlike PageRequestData's "0" and "-1", so they are
     * null until set.
     */
    private String start;
    private String count;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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
