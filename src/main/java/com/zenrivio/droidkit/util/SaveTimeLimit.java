/*
 * Holds a key and a time for a save with a limited lifetime; LIFETIME is one day, 86,400,000 ms.
 */
package com.zenrivio.droidkit.util;

/**
 * When a saved entry (key) was written; SavePreference.getStr forgets it LIFETIME ms later.
 */
public class SaveTimeLimit {
    public static final long LIFETIME = 24 * 60 * 60 * 1000L;

    private String key;
    private long time;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * SavePreference stores this as the timestamp that getStr subtracts from
     * System.currentTimeMillis.
     */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
