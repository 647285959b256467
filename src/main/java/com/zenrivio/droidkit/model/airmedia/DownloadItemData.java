/*
 * Bean that Gson fills by field name from the service's JSON. size is a long, so values past int's
 * range fit, and it stays 0 when the JSON omits it.
 */
package com.zenrivio.droidkit.model.airmedia;

/**
 * An item of the media search service: its name, address and size in bytes.
 */
public class DownloadItemData {
    private String name;
    private String url;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
