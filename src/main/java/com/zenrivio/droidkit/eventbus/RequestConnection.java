/*
 * Holds the requesting peer's WifiConnectionData. The stored reference is the one returned, so
 * later changes to that object are visible to the reader.
 */
package com.zenrivio.droidkit.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

/**
 * A peer's request to connect, found by the radar.
 */
public class RequestConnection {
    private WifiConnectionData wifiConnectionData;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }
}
