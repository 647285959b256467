/*
 * Single-field bean; deviceId names the receiving peer once for the whole task rather than once
 * per file.
 */
package com.zenrivio.protocol.request.transfer;

/**
 * What every file of a send task shares: the peer it goes to.
 */
public class TaskCommonInfo {
    private String deviceId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
