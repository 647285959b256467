/*
 * Two-field reply: groupId must equal the groupId of the TransferAsk it answers, and allow starts
 * as false.
 */
package com.zenrivio.protocol.response.transfer;

/**
 * The answer to a transfer ask, by its group id.
 */
public class TransferAnswer {
    private String groupId;
    private boolean allow;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }
}
