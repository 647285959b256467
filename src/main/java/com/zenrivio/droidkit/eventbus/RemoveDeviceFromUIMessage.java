/*
 * Holds the WifiConnectionData of the device to drop from the list. The setter and getter pass the
 * same reference, not a copy.
 */
package com.zenrivio.droidkit.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

/**
 * A device that went offline, to be taken off the device list.
 */
public class RemoveDeviceFromUIMessage {
    private WifiConnectionData wifiConnectionData;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }
}
