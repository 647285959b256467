/*
 * Immutable except albumId: the constructor fixes start, count and category, and albumId stays
 * null unless setAlbumId is called. start and count are strings and are not parsed here; for
 * example, start "40" with count "20" means items 40 to 59.
 */
package com.zenrivio.droidkit.view.viewinterface;

/**
 * A page of a media list: items [start, start + count) of the category, in the album albumId (null: all).
 */
public class PageQueryRequestModel {
    private String start;
    private String count;
    private String category;
    private String albumId;

    public PageQueryRequestModel(String start, String count, String category) {
        this.start = start;
        this.count = count;
        this.category = category;
    }

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }

    public String getCategory() {
        return category;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
}
