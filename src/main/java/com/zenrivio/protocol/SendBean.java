/*
 * Plain bean of five strings, all null until set, with no checks. path and url are separate: one
 * names the file here, the other where it is uploaded.
 */
package com.zenrivio.protocol;

/**
 * A file to send to a peer: the peer, the album it goes into, the file, the upload URL and the media type.
 */
public class SendBean {
    private String deviceId;
    private String albumId;
    private String path;
    private String url;
    /**
     * A free string, not an enum, so its values are not checked here.
     */
    private String type;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
