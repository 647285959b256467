/*
 * Summary-only bean: unlike BucketPhotoData it carries no item list, and its parentNode holds the
 * folder's name rather than its path. All fields default to null or 0.
 */
package com.zenrivio.protocol;

/**
 * A video or audio album (one folder): count, name, the folder's name as parentNode and the first item's
 * thumbnail URL.
 */
public class BucketResponseData {
    private String albumId;
    private String name;
    private String parentNode;
    private String thumbnailUrl;
    /**
     * long, so copying it into BucketPhotoData's int count narrows and can overflow past
     * Integer.MAX_VALUE.
     */
    private long count;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
