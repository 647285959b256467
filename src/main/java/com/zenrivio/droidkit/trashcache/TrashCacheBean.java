/*
 * Holds a found file's path, size and type, set once by the constructor. No method shown reads
 * them.
 */
package com.zenrivio.droidkit.trashcache;

/**
 * One file found by a trash scan, pushed to the client as JSON.
 */
public class TrashCacheBean {
    private String path;
    private long size;
    private String fileType;

    public TrashCacheBean(String path, long size, String fileType) {
        this.path = path;
        this.size = size;
        this.fileType = fileType;
    }
}
