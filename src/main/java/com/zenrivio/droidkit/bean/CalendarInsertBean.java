/*
 * Carries the four strings for a new local calendar through plain getters and setters, with no
 * defaults or checks; any field not set stays null.
 */
package com.zenrivio.droidkit.bean;

/**
 * The values of a new local calendar.
 */
public class CalendarInsertBean {
    private String name;
    private String displayName;
    /**
     * The account pair is stored as two separate strings; nothing here requires both to be set
     * together.
     */
    private String accountName;
    private String accountType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }
}
