/*
 * Keeps an app-wide registry of connected devices as WifiConnectionData keyed by device id, held
 * in two maps: one of devices currently treated as online and one that also keeps entries after
 * they drop offline. addDeviceOrUpdate writes both maps, while refreshDevices prunes only the
 * online map, so getSendWifiData and getCurrentWifiData can still find a device that has gone
 * offline. Most methods are synchronized on the single instance from getInstance; the current
 * device id is read and written without that lock. Removal of a stale device is confirmed through
 * CConnectModel.checkonline and announced with a RemoveDeviceFromUIMessage event.
 */
package com.zenrivio.droidkit.daemonservice;

import android.text.TextUtils;

import com.zenrivio.droidkit.cmodel.connection.CConnectModel;
import com.zenrivio.droidkit.eventbus.EventBusSendMsg;
import com.zenrivio.droidkit.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionDeviceManager {
    private CConnectModel cConnectModel;
    private String currentDeviceId;
    private Map<String, WifiConnectionData> online_devices = null;
    private Map<String, WifiConnectionData> online_offline_devices;
    private static volatile ConnectionDeviceManager instance;

    /**
     * Age in milliseconds (10,000, or ten seconds) after which refreshDevices probes whether a
     * device is still reachable.
     */
    private static final int limitKeepTime = 1000 * 10;
    /**
     * Ids collected during one refreshDevices pass for removal; created lazily and emptied at the
     * end of each pass.
     */
    private List<String> removeKeys = null;

    private ConnectionDeviceManager() {
        online_devices = new ConcurrentHashMap<>();
        online_offline_devices = new ConcurrentHashMap<>();
        cConnectModel = new CConnectModel();
    }

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * threads that skip the lock.
     */
    public static ConnectionDeviceManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionDeviceManager.class) {
                if (null == instance) {
                    instance = new ConnectionDeviceManager();
                }
            }

        }
        return instance;
    }

    public synchronized boolean deviceExist(String deviceID) {
        return online_devices.containsKey(deviceID);
    }

    public synchronized WifiConnectionData getDeviceByDeviceId(String deviceID) {
        return online_devices.get(deviceID);
    }

    /**
     * Replaces any earlier entry with the same device id in both maps, so the newest data wins;
     * returns false only for null data.
     */
    public synchronized boolean addDeviceOrUpdate(WifiConnectionData data) {
        if (data == null) {
            return false;
        }

        online_devices.put(data.getDeviceId(), data);
        online_offline_devices.put(data.getDeviceId(), data);

        return true;
    }

    /**
     * Returns a HashMap snapshot so callers can iterate or change it without touching the live
     * map.
     */
    public synchronized Map<String, WifiConnectionData> getDevices() {
        Map<String, WifiConnectionData> hashMap = new HashMap<>();
        Iterator<String> iter = online_devices.keySet().iterator();
        while (iter.hasNext()) {
            final String clientID = iter.next();
            hashMap.put(clientID, online_devices.get(clientID));
        }
        return hashMap;
    }

    public synchronized List<WifiConnectionData> getListDevices() {
        return new ArrayList<>(online_devices.values());
    }

    /**
     * Example: a device last updated at 1,000 ms and checked at 12,000 ms is 11,000 ms old, above
     * the 10,000 limit, so it is probed; one 9,000 ms old is left alone.
     */
    public synchronized void refreshDevices() {
        long currentTimeMillis = System.currentTimeMillis();
        Iterator<String> iter = online_devices.keySet().iterator();

        while (iter.hasNext()) {
            String deviceId = iter.next();

            if (currentTimeMillis - online_devices.get(deviceId).getUpdateTime() > limitKeepTime) {
                if (removeKeys == null) {
                    removeKeys = new ArrayList<>();
                }
                final WifiConnectionData data = online_devices.get(deviceId);
                if (data != null) {
                    // Unreachable devices are queued for removal and reported to the UI; reachable
                    // ones get a fresh update time, so they are not probed again for another ten
                    // seconds.
                    cConnectModel.checkonline(data.getIp(), isOnline -> {
                        if (!isOnline) {
                            LogMessagerUtil.info(getClass(), "确认不在线，移除设备");
                            removeKeys.add(deviceId);

                            RemoveDeviceFromUIMessage message = new RemoveDeviceFromUIMessage();
                            message.setWifiConnectionData(data);
                            EventBusSendMsg.post(message);
                        } else {
                            data.setUpdateTime(System.currentTimeMillis());
                        }
                    });
                }

            }
        }

        // Entries are removed after the loop rather than through the iterator, and the list is
        // then emptied so the next pass starts with no ids.
        if (removeKeys != null) {
            for (String key : removeKeys) {
                online_devices.remove(key);
            }
        }

        if (removeKeys != null) {
            removeKeys.clear();
        }
    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public void setCurrentDeviceId(String currentDeviceId) {
        this.currentDeviceId = currentDeviceId;
    }

    /**
     * Same membership test as deviceExist, against the online map only.
     */
    public synchronized boolean deviceOnline(String deviceID) {
        return online_devices.containsKey(deviceID);
    }

    /**
     * Looks in the map that retains offline devices, so a device pruned by refreshDevices is still
     * returned; a null or empty id gives null.
     */
    public synchronized WifiConnectionData getSendWifiData(String transferDeviceId) {
        if (TextUtils.isEmpty(transferDeviceId)) {
            return null;
        }
        if (online_offline_devices.containsKey(transferDeviceId)) {
            return online_offline_devices.get(transferDeviceId);
        }
        return null;
    }

    public synchronized WifiConnectionData getCurrentWifiData() {
        if (TextUtils.isEmpty(currentDeviceId)) {
            return null;
        }
        if (online_offline_devices.containsKey(currentDeviceId)) {
            return online_offline_devices.get(currentDeviceId);
        }
        return null;
    }

    /**
     * When the device is already online, the stored online entry is copied in instead of the
     * passed data, so both maps hold the same object.
     */
    public synchronized void addOrupdateOnline_OfflineDevices(WifiConnectionData data) {
        if (data == null) {
            return;
        }
        if (online_devices.containsKey(data.getDeviceId())) {
            online_offline_devices.put(data.getDeviceId(), online_devices.get(data.getDeviceId()));
        } else {
            online_offline_devices.put(data.getDeviceId(), data);
        }
    }
}
