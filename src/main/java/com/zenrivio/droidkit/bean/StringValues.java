/*
 * Holds one contact value with its row id, label type, label and an insert flag, using plain
 * getters and setters; LableValues extends it without adding members, so both forms carry the same
 * fields.
 */
package com.zenrivio.droidkit.bean;

/**
 * One value of a contact: the text, the id of its data row, its label type and label, and isdelete
 * (on update: true inserts it as a new row). A text that a request leaves out reads as "".
 */
public class StringValues {
    /**
     * Starts as "" rather than null, so reading an unset value gives an empty string;
     * setValue(null) can still make it null.
     */
    private String value = "";
    /**
     * 0 until set; an int like the ContactBean ids.
     */
    private int dataid;
    private int labletype;
    /**
     * Unlike value, the label starts null.
     */
    private String lable;
    private boolean isdelete;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getDataid() {
        return dataid;
    }

    public void setDataid(int dataid) {
        this.dataid = dataid;
    }

    public int getLabletype() {
        return labletype;
    }

    public void setLabletype(int labletype) {
        this.labletype = labletype;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    /**
     * The getter is named isdelete to match the field, not isIsdelete, so bean tools that look for
     * the usual getter name may not find it.
     */
    public boolean isdelete() {
        return isdelete;
    }

    public void setIsdelete(boolean isdelete) {
        this.isdelete = isdelete;
    }
}
