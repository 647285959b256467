/*
 * Two-field bean with getters only; nothing in it checks that serviceId or deviceName is present.
 */
package com.zenrivio.protocol.request.connect;

/**
 * A peer asking to be trusted: its service id and name.
 */
public class TrustData {
    private String serviceId;
    private String deviceName;

    public String getServiceId() {
        return serviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
