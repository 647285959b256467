/*
 * Plain mutable holder: both strings start null, and the setters store any value, empty or null,
 * without checks.
 */
package com.zenrivio.droidkit.view.viewinterface;

/**
 * An item to delete: its id in its store and its file.
 */
public class DeleteRequestModel {
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
