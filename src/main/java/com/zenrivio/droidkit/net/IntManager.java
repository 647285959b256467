/*
 * Keeps one cached AndroidInternetInfo that describes the phone's connection: its type (Wi-Fi,
 * mobile or hotspot) and, for Wi-Fi and hotspot, an IPv4 address. updateWhenInternetOnchanged
 * rebuilds the info from ConnectivityManager. updateHotspot replaces it only while the access
 * point is on, so calling it after the connectivity update lets the hotspot win.
 * getAndroidInternetInfo fills the cache lazily on first use.
 */
package com.zenrivio.droidkit.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.model.connection.AndroidInternetInfo;
import com.zenrivio.droidkit.model.connection.InternetType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The phone's current network: the Wi-Fi address, or the hotspot address when the phone is the
 * access point.
 */
public class IntManager {
    /**
     * The field is volatile so that the double-checked getInstance never hands out a half-built
     * instance.
     */
    private static volatile IntManager instance;
    /**
     * Both update methods fill a new object completely and then swap it in, so a reader sees
     * either the old info or the new one.
     */
    private AndroidInternetInfo androidInternetInfo;

    public static IntManager getInstance() {
        if (instance == null) {
            synchronized (IntManager.class) {
                if (instance == null) {
                    instance = new IntManager();
                }
            }
        }
        return instance;
    }

    public AndroidInternetInfo getAndroidInternetInfo() {
        if (androidInternetInfo == null) {
            // The first read builds the info. Later reads return the cache until an update
            // replaces it.
            updateWhenInternetOnchanged();
        }
        return androidInternetInfo;
    }

    /**
     * Reads the active network again.
     */
    public void updateWhenInternetOnchanged() {
        // The type and ip are set only for a connected network, so with no connection neither one
        // is set here.
        AndroidInternetInfo info = new AndroidInternetInfo();
        Context context = MainApplication.getContext();
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Any connected type other than Wi-Fi, such as Ethernet, counts as mobile and gets no
            // ip.
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                info.internetType = InternetType.TYPE_WIFI;
                // The address is the first IPv4 address of any interface that is up and not
                // loopback, not necessarily the Wi-Fi interface.
                info.ip = localIpv4();
            } else {
                info.internetType = InternetType.TYPE_MOBILE;
            }
        }
        androidInternetInfo = info;
    }

    /**
     * When the phone's access point is on, its address becomes the phone's address.
     */
    public void updateHotspot() {
        try {
            WifiManager wifiManager = (WifiManager) MainApplication.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // isWifiApEnabled is found by reflection. If it is missing or the call fails, the
            // exception is printed and the cached info stays as it was.
            boolean apEnabled = (Boolean) WifiManager.class.getMethod("isWifiApEnabled").invoke(wifiManager);
            if (apEnabled) {
                AndroidInternetInfo info = new AndroidInternetInfo();
                info.internetType = InternetType.TYPE_HOTSPOT;
                info.ip = localIpv4();
                androidInternetInfo = info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String localIpv4() {
        try {
            // Interfaces are visited in the order NetworkInterface lists them, and the first IPv4
            // address wins.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isLoopback() || !networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when no usable interface has an IPv4 address or the enumeration failed.
        return null;
    }
}
