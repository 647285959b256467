/*
 * Plain bean with no logic or checks. Every field is set on its own and defaults to null or 0
 * until then, so an unset number cannot be told from a real 0.
 */
package com.zenrivio.protocol;

/**
 * An installed app as the desktop lists it: its package, version, apk file (url) and icon.
 */
public class AppMetaData {
    /**
     * int id with default 0, so an unset id reads as 0.
     */
    private int id;
    private String packageName;
    private String name;
    private String versionName;
    private int versionCod;
    /**
     * url and downloadUrl are independent fields; setting one leaves the other unchanged.
     */
    private String url;
    private String downloadUrl;
    private String thumbnailUrl;
    /**
     * Both are kept as strings; nothing here checks or decodes them.
     */
    private String thumbnailData;
    private String originData;
    /**
     * Example: a system app gives ApplicationInfo.FLAG_SYSTEM, which is 1, and a user app gives 0,
     * so (getFlage() & ApplicationInfo.FLAG_SYSTEM) != 0 picks out system apps.
     */
    private int flage;
    /**
     * long, so sizes past Integer.MAX_VALUE fit.
     */
    private long size;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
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

    public int getVersionCod() {
        return versionCod;
    }

    public void setVersionCod(int versionCod) {
        this.versionCod = versionCod;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public void setThumbnailData(String thumbnailData) {
        this.thumbnailData = thumbnailData;
    }

    public void setOriginData(String originData) {
        this.originData = originData;
    }

    /**
     * ApplicationInfo.FLAG_SYSTEM for a system app, else 0.
     */
    public int getFlage() {
        return flage;
    }

    public void setFlage(int flage) {
        this.flage = flage;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
