/*
 * Mutable holder of three strings, all null until set. Nothing here checks that url or
 * thumbnailUrl names an existing file, so readers must handle null and missing files.
 */
package com.zenrivio.droidkit.viewmodel.manager;

/**
 * A song as the player shows it: its name, cover source and file path.
 */
public class AudioViewData {
    private String name;
    private String thumbnailUrl;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
