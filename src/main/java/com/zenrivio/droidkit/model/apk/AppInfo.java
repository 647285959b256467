/*
 * Plain data holder filled through setters, one per field. No value is computed here, so each
 * field is whatever the caller stored, or 0 or null when never set.
 */
package com.zenrivio.droidkit.model.apk;

/**
 * An installed app: package, name, version, apk file (url), system flag, icon file and size.
 */
public class AppInfo {
    private int id;
    private String packageName;
    private String name;
    private String versionName;
    private int versionCode;
    private String url;
    private int flag;
    /**
     * The icon is kept as text naming its file, not as image data.
     */
    private String thumbnail;
    /**
     * A long, so sizes past int's range fit. It is 0 until setSize is called.
     */
    private long size;

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
