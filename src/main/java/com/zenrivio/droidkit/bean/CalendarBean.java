/*
 * A plain holder for one calendar's fields; getters return and setters replace the stored values
 * without checks.
 */
package com.zenrivio.droidkit.bean;

/**
 * One calendar (CalendarContract.Calendars).
 */
public class CalendarBean {
    private long id;
    private String name;
    private String displayName;
    private String accountName;
    private String accountType;
    /**
     * Kept as a string in whatever form the code filling it supplies.
     */
    private String accountColor;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getAccountColor() {
        return accountColor;
    }

    public void setAccountColor(String accountColor) {
        this.accountColor = accountColor;
    }
}
