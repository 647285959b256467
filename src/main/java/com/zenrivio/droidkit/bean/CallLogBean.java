/*
 * Holds one call-log entry in plain fields behind getters and setters, with no logic; numbers
 * default to 0 and strings to null until set.
 */
package com.zenrivio.droidkit.bean;

/**
 * One entry of the call log (CallLog.Calls).
 */
public class CallLogBean {
    private long id;
    private String phoneNumber;
    /**
     * When the call happened, kept as a raw long exactly as the setter gets it; this class does no
     * conversion.
     */
    private long date;
    private long duration;
    /**
     * The call type is held as a String rather than a number, so callers must agree on its
     * spelling.
     */
    private String type;
    /**
     * The name stored with the call entry; it may be null or out of date.
     */
    private String cachedName;
    private String location;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCachedName() {
        return cachedName;
    }

    public void setCachedName(String cachedName) {
        this.cachedName = cachedName;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
