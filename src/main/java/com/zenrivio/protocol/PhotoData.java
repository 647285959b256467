/*
 * Plain bean with no logic; fields default to null, 0 and false. path and url are separate fields,
 * so both must be set to carry the same path. exist and delete are independent flags that nothing
 * here keeps apart.
 */
package com.zenrivio.protocol;

/**
 * One photo of the media store: path and url are its path, albumId its folder's album id (bucket).
 * delete marks a file that is on the storage but not in the media store.
 */
public class PhotoData {
    /**
     * int id, 0 until set, the same as a real id 0.
     */
    private int id;
    private String albumId;
    private String path;
    private String url;
    private String name;
    /**
     * long, so sizes past Integer.MAX_VALUE fit.
     */
    private long size;
    private long createTime;
    /**
     * Separate from createTime; neither is derived from the other.
     */
    private long modifiedTime;
    /**
     * Its own field, separate from url and path.
     */
    private String downloadUrl;
    private String thumbnailUrl;
    private String thumbnailId;
    /**
     * width and height are 0 until set, so an aspect ratio of width / height needs a check for 0
     * first.
     */
    private int width;
    private int height;
    private boolean exist;
    /**
     * setDelete(true) only sets this flag; it removes no file and no media store row.
     */
    private boolean delete;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }
}
