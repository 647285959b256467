/*
 * Holds one calendar event's values in plain fields behind getters and setters, with no checks or
 * logic of its own; every setter keeps its argument exactly as given.
 */
package com.zenrivio.droidkit.bean;

/**
 * One event of a calendar (CalendarContract.Events); times in milliseconds.
 */
public class CalendarEventBean {
    private long id;
    /**
     * The calendar the event belongs to; as a primitive long it reads 0 until set, so an unset
     * bean cannot be told from calendar 0.
     */
    private long calendarId;
    private String title;
    private String description;
    /**
     * Start and end are set independently: nothing here keeps dtend at or after dtstart.
     */
    private long dtstart;
    private long dtend;
    private String location;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public void setCalendarId(long calendarId) {
        this.calendarId = calendarId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getDtstart() {
        return dtstart;
    }

    public void setDtstart(long dtstart) {
        this.dtstart = dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public void setDtend(long dtend) {
        this.dtend = dtend;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
