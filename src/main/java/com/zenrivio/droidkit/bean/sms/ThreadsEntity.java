/*
 * Holds one conversation's summary in public fields plus two private lists reached through
 * accessors; both getters return a fresh empty list rather than null.
 */
package com.zenrivio.droidkit.bean.sms;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation (content://mms-sms/conversations): its recipients, latest date (ms) and snippet,
 * message count, type (0 one recipient, 1 several) and, when listed in full, its messages.
 */
public class ThreadsEntity {
    public long id;
    public long date;
    public String threadsname;
    public int type;
    public String snippet;
    public int message_count;
    /**
     * Starts empty, but setRecipients(null) can make it null; the getter then hides that.
     */
    private List<String> recipients = new ArrayList<>();
    /**
     * Null until set, so a summary-only thread has no messages; getMessageList returns a new empty
     * list in that case.
     */
    private List<SmsEntity> messageList;

    public void setId(long id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public List<String> getRecipients() {
        // The empty list returned for a null field is not kept, so adding to it changes nothing in
        // the bean.
        return recipients == null ? new ArrayList<>() : recipients;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    public List<SmsEntity> getMessageList() {
        // Same as getRecipients: changes to the empty list returned for null are not kept.
        return messageList == null ? new ArrayList<>() : messageList;
    }

    public void setMessageList(List<SmsEntity> messageList) {
        this.messageList = messageList;
    }
}
