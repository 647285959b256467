/*
 * Lazily created singleton. Its one method builds a WifiConfiguration from ssid and password,
 * registers it with WifiManager through MainApplication's application context, and switches to it.
 * Callers get an IllegalStateException instead of a false result.
 */
package com.zenrivio.droidkit.hostpot;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;

/**
 * Joins the phone to a Wi-Fi network through the device's WifiManager (/insertwifi, /restore/wifi).
 */
public class HostPotManager {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile HostPotManager instance;

    public static HostPotManager getInstance() {
        if (instance == null) {
            synchronized (HostPotManager.class) {
                if (instance == null) {
                    instance = new HostPotManager();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the network (WPA key, or open without a password) and enables it; throws when the
     * device refuses either step.
     */
    public void connectToWifi(String ssid, String password) {
        WifiManager wifiManager = (WifiManager) MainApplication.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain SSID in double quotes: Home becomes "Home" with its
        // quotes.
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            // No password means an open network, with key management NONE.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // A quoted value is read as a WPA passphrase, not as a hex key.
            config.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1) {
            throw new IllegalStateException("unable to add network " + ssid);
        }
        // true disables the other configured networks, so the phone moves to this one.
        if (!wifiManager.enableNetwork(networkId, true)) {
            throw new IllegalStateException("unable to enable network " + ssid);
        }
    }
}
