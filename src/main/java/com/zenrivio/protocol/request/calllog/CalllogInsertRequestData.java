/*
 * Plain bean for one call log insert, with a getter and setter per field and no checks on their
 * values.
 */
package com.zenrivio.protocol.request.calllog;

/**
 * One call log entry to add: number, date (ms), duration (s) and type (CallLog.Calls.TYPE).
 */
public class CalllogInsertRequestData {
    private String number;
    /**
     * date and duration are primitives, so they read 0 when never set.
     */
    private long date;
    private long duration;
    /**
     * A string here, so a caller that needs the numeric CallLog.Calls type constant must parse it
     * first.
     */
    private String type;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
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
}
