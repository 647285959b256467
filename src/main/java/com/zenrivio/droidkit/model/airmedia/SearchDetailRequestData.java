/*
 * Request holder whose name goes URL-encoded into searchDetail's query. A null name is sent as
 * empty.
 */
package com.zenrivio.droidkit.model.airmedia;

/**
 * The downloads of a search result, by its name.
 */
public class SearchDetailRequestData {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
