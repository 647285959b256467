/*
 * Plain bean; count is set separately from photoData, so nothing keeps it equal to the list size.
 * For example, count 3 with a list of 2 is possible if the filler sets them that way.
 */
package com.zenrivio.protocol;

import java.util.List;

/**
 * A photo album (one folder): its photos, count, name, the folder's path as parentNode and the first photo's
 * thumbnail URL.
 */
public class BucketPhotoData {
    private String albumId;
    private String name;
    private String parentNode;
    private String thumbnailUrl;
    /**
     * int here, while BucketResponseData uses long.
     */
    private int count;
    /**
     * A raw List, null until set: its element type is not checked, so readers cast each element.
     */
    private List photoData;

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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List getPhotoData() {
        return photoData;
    }

    public void setPhotoData(List photoData) {
        this.photoData = photoData;
    }
}
