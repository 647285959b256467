/*
 * Holds one MMS address row as three public fields with no accessors; readers use the fields
 * directly.
 */
package com.zenrivio.droidkit.bean.sms;

/**
 * One address of an MMS (content://mms/<id>/addr): type 137 from, 151 to, 130 cc, 129 bcc.
 */
public class AddrEntity {
    public String address;
    public int charset;
    public int type;
}
