/*
 * Process-wide singleton for this device's own server settings. It holds ports read once from
 * system properties and the app version read at construction. Device name, service id, tree Uri
 * and secondary sdcard path are each filled on the first call that finds the field empty and then
 * kept, while getIp asks IntManager on every call. getIpWithPort, GetIpAndPortCombinedString and
 * getSocketIp join that ip with the http or socket port and return null when no ip is known. A
 * counter for apk install request codes also lives here.
 */
package com.zenrivio.droidkit.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.model.connection.AndroidInternetInfo;
import com.zenrivio.droidkit.model.connection.InternetType;
import com.zenrivio.droidkit.model.connection.ServiceId;
import com.zenrivio.droidkit.model.device.AndroidDeviceInfo;
import com.zenrivio.droidkit.model.device.DeviceStorage;
import com.zenrivio.droidkit.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.droidkit.net.IntManager;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * web server config
 */

public class ServerConfig {

    private static final String TAG = ServerConfig.class.getName();

    private static volatile ServerConfig instance;

    public static boolean toastContact;

    /**
     * RemoteServerConfig swaps port and socketPort inside host strings, so both values must stay
     * as they are written here. The settings httpPort, socketPort, trashSocketPort and radarPort
     * give a second instance on the same machine other ports.
     */
    private final String port = System.getProperty("httpPort", "9928");
    private final String socketPort = System.getProperty("socketPort", "9999");
    /**
     * Integer.getInteger returns the default when the property is missing or is not a valid
     * integer, so trashSocketPort=abc still gives 2487.
     */
    private final int trashSocketPort = Integer.getInteger("trashSocketPort", 2487);
    private final int radarPort = Integer.getInteger("radarPort", 6943);

    private String ip;
    private String version;
    /**
     * sdcard Uri
     */
    private String treeUri;
    private String serviceId;
    private long appStartTime;
    private String deviceName;

    /**
     * secondary sdcard path
     */
    private String secondarySdcardPath;

    private ServerConfig() {
        version = getApplicationVersion();
    }

    public long getAppStartTime() {
        return appStartTime;
    }

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }

    /**
     * The cache test is isEmpty, so an empty name from AndroidDeviceInfo is fetched again on the
     * next call.
     */
    public String getDeviceName() {
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }
        AndroidDeviceInfo androidDeviceInfo = new AndroidDeviceInfo();
        deviceName = androidDeviceInfo.getDeviceName();
        return deviceName;
    }

    public String getDeviceId() {
        return getServiceId();
    }

    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    private AtomicInteger counter = new AtomicInteger(1000);

    /**
     * get the next code for an apk install
     *
     * @return install code
     */
    public int nextInstallApkRequestCode() {
        // incrementAndGet adds before returning, so the first code is 1001, then 1002, and codes
        // stay distinct across threads.
        return counter.incrementAndGet();
    }

    /**
     * Reads the saved path first. If none is saved, a storage scan runs (it saves the path of a
     * secondary card it finds) and the path is read again.
     */
    public String getSecondarySdcardPath() {
        // An empty read is retried on every call, so the storage scan can run again each time
        // while no path has been saved.
        if (TextUtils.isEmpty(secondarySdcardPath)) {
            secondarySdcardPath = RecordUtil.getInstance().read(MainApplication.getContext(), "secondary_sdcard_path");
            if (TextUtils.isEmpty(secondarySdcardPath)) {
                DeviceStorage deviceStorage = new DeviceStorage();
                deviceStorage.getSdcardList(new ArrayList<>());
                secondarySdcardPath = RecordUtil.getInstance().read(MainApplication.getContext(), "secondary_sdcard_path");
            }
        }
        return secondarySdcardPath;
    }

    public void setSecondarySdcardPath(String secondarySdcardPath) {
        this.secondarySdcardPath = secondarySdcardPath;
    }

    public String getIpWithPort() {
        String ip = getIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        return ip + ":" + port;
    }

    public String getIp() {
        // When network info exists but has no ip, the info is refreshed and read again, and the
        // hotspot state is updated. The field is replaced only on a Wi-Fi connection, so on other
        // network types the last stored ip, including one from setIp, is returned.
        AndroidInternetInfo androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
        if (androidInternetInfo != null) {
            if (androidInternetInfo.ip == null) {
                IntManager.getInstance().updateWhenInternetOnchanged();
                androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
                IntManager.getInstance().updateHotspot();
            }
            if (androidInternetInfo.internetType == InternetType.TYPE_WIFI) {
                ip = androidInternetInfo.ip;
            }
        }
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getVersion() {
        return version;
    }

    public String getTreeUri() {
        // Reads the record through the one-argument RecordUtil.read and keeps any non-empty value
        // it finds.
        if (TextUtils.isEmpty(treeUri)) {
            treeUri = RecordUtil.getInstance().read(MainApplication.getContext());
        }
        return treeUri;
    }

    public void setTreeUri(String treeUri) {
        this.treeUri = treeUri;
    }

    public String getServiceId() {
        // Computed once through ServiceId and cached; getDeviceId returns this same value.
        if (TextUtils.isEmpty(serviceId)) {
            ServiceId idUtils = new ServiceId();
            serviceId = idUtils.getServiceId();
        }
        return serviceId;
    }

    /**
     * Produces the same string as getIpWithPort: the current ip, a colon and the http port, or
     * null without an ip.
     */
    public String GetIpAndPortCombinedString() {
        String ip = getIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(ip);
        builder.append(":").append(this.port);
        return builder.toString();
    }

    public String getSocketIp() {
        String ip = getIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(ip);
        builder.append(":").append(this.socketPort);
        return builder.toString();
    }

    /**
     * get the app version
     *
     * @return app version
     */
    private String getApplicationVersion() {
        Context context = MainApplication.getContext();
        if (context == null) {
            LogMessagerUtil.logERROR(TAG, "get app version context is null");
            return "0.0.0.0";
        }
        String versionName = "0.0.0.0";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogMessagerUtil.logERROR(TAG, "get app version:" + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException ex) {
            LogMessagerUtil.logERROR(TAG, "get app version null ex:" + ex.getMessage());
        }
        return versionName;
    }

    public String getPort() {
        return port;
    }

    public int getRadarPort() {
        return radarPort;
    }

    public String getSocketPort() {
        return socketPort;
    }

    public int getTrashSocketPort() {
        return trashSocketPort;
    }
}
