/*
 * Names the asking peer by deviceName. As a sticky event it stays on the bus and also reaches
 * subscribers that register later.
 */
package com.zenrivio.droidkit.eventbus;

/**
 * A peer asks this phone to open its hotspot (posted sticky).
 */
public class RequestOpenHostPot {
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
