/*
 * Holds one ringtone's media-store values in plain fields behind getters and setters, with no
 * logic. CAudioModel.query reads id, displayName, data, album, artist and size from each bean to
 * build an AudioBean, and takes nothing else.
 */
package com.zenrivio.droidkit.bean;

/**
 * One ringtone of the media store; data is its path.
 */
public class RingtoneBean {
    /**
     * Copied unchanged into the AudioBean id, so both beans carry the same media-store id.
     */
    private long id;
    private String displayName;
    private String data;
    private String album;
    private String artist;
    /**
     * Duration is not copied into the AudioBean by CAudioModel.query, so song lists built from
     * ringtones lack it.
     */
    private long duration;
    /**
     * The only numeric field besides id that CAudioModel.query carries over.
     */
    private long size;
    /**
     * Both times are raw longs with no unit fixed here; CAudioModel.query copies neither.
     */
    private long createTime;
    private long modifiedTime;
    /**
     * A plain string, null until set; nothing in this class builds it from data.
     */
    private String downloadUrl;
    /**
     * A flag only, false until set; this class never checks the path in data against the file
     * system.
     */
    private boolean exist;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
