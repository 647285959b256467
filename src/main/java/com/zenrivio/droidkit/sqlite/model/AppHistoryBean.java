/*
 * A plain holder for an apk file's path, size, name, found time and package name, filled through
 * setters. Only the path has a getter.
 */
package com.zenrivio.droidkit.sqlite.model;

/**
 * An apk file found in a folder: its path, size, name, when it was found and its package.
 */
public class AppHistoryBean {
    private String path;
    private long size;
    private String name;
    /**
     * Holds whatever value the caller passes. No unit is fixed here.
     */
    private long createTime;
    private String packageName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
