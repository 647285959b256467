/*
 * Holds one MMS part in public fields with no accessors; whether a part is text or an attachment
 * is read from ct, and seq and chset are kept as ints.
 */
package com.zenrivio.droidkit.bean.sms;

/**
 * One part of an MMS (content://mms/part): its content type, text or attachment. attachmentUrl is
 * the route that gives the part's bytes; partname the file name the part is saved under. On insert,
 * name names the attachment uploaded before (/fileupload?fileType=messageAttachMent).
 */
public class PartEntity {
    public long id;
    public String ct;
    public String cid;
    public String cl;
    public String text;
    public String name;
    public String attachmentUrl;
    public String partname;
    public int chset;
    /**
     * Part order within the message; 0 until set.
     */
    public int seq;
}
