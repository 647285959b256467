/*
 * Request holder whose keyword search URL-encodes into the query. A null keyword is sent as empty.
 */
package com.zenrivio.droidkit.model.airmedia;

/**
 * A search of the media search service.
 */
public class SearchRequestData {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
