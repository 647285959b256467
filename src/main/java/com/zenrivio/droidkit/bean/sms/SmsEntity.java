/*
 * Holds one SMS or MMS message in public fields, so values can be read or written directly. The
 * two list fields start empty, and their getters return a new empty list if a field has been set
 * to null.
 */
package com.zenrivio.droidkit.bean.sms;

import java.util.ArrayList;
import java.util.List;

/**
 * One message of a conversation: an SMS (smsType 0, content://sms, date in ms) or an MMS (smsType 1,
 * content://mms, date in seconds, with its addresses and parts). type is the box: 1 received, 2 sent.
 */
public class SmsEntity {
    public long _id;
    public long thread_id;
    /**
     * The unit of date depends on smsType, so read smsType before comparing dates across kinds.
     */
    public long date;
    public int read;
    public int smsType;
    public int type;
    public int status;
    public int pri;
    public int m_size;
    public int sub_cs;
    public int v;
    public String address;
    public String body;
    public String ct_t;
    public String tr_id;
    public String m_cls;
    public String sub;
    public List<AddrEntity> addrList = new ArrayList<>();
    public List<PartEntity> partList = new ArrayList<>();

    public List<AddrEntity> getAddrList() {
        // When addrList is null, the empty list returned is not stored, so anything added to it is
        // lost; add to the field instead.
        return addrList == null ? new ArrayList<>() : addrList;
    }

    public List<PartEntity> getPartList() {
        // Same as getAddrList: the empty list returned for null is not stored in partList.
        return partList == null ? new ArrayList<>() : partList;
    }
}
