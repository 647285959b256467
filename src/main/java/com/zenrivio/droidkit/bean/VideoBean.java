/*
 * Holds one video's media-store values plus file, format and state flags in plain fields behind
 * getters and setters, with no logic. Numbers default to 0, flags to false and object fields to
 * null until a setter runs.
 */
package com.zenrivio.droidkit.bean;

/**
 * One video of the media store: url is its path, parent its folder, bucketId and bucketName its album.
 * delete marks a file that is on the storage but not in the media store.
 */
public class VideoBean {
    /**
     * A long media-store id; 0 until set.
     */
    private long id;
    private String name;
    private String url;
    private String parent;
    /**
     * The album id is kept as a String, not a number, so it is compared as text.
     */
    private String bucketId;
    private String bucketName;
    private String album;
    private String artist;
    /**
     * Duration and size are raw longs as given; this class fixes no units.
     */
    private long duration;
    private long size;
    /**
     * Pixel size as ints, 0 when unknown or unset.
     */
    private int width;
    private int height;
    /**
     * Both times are stored as given; nothing keeps modifiedTime at or after createTime.
     */
    private long createTime;
    private long modifiedTime;
    /**
     * Download and thumbnail routes are plain strings, null until set, and this class does not
     * build them.
     */
    private String downloadUrl;
    private String thumbnailUrl;
    /**
     * Audio-track details stored next to the picture values, all 0 until set.
     */
    private int bitRate;
    private int sampleRate;
    private int channels;
    /**
     * Cover bytes are held as one array reference; the getter and setter pass that same array, so
     * changes made through either side show in the other.
     */
    private byte[] artwork;
    /**
     * Separate from exist: delete marks the entry for the storage-versus-store mismatch described
     * above, and exist is a plain flag set by callers.
     */
    private boolean delete;
    private boolean exist;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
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

    public int getBitRate() {
        return bitRate;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    /**
     * Returns the stored array itself, or null when none was set.
     */
    public byte[] getArtwork() {
        return artwork;
    }

    /**
     * Keeps the caller's array without copying it.
     */
    public void setArtwork(byte[] artwork) {
        this.artwork = artwork;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}
