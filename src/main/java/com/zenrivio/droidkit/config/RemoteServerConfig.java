/*
 * Singleton holding the state of the current link to a remote client: host, connect code, device
 * id, platform, group id and Wi-Fi connection data. updateRemoteWifiConnectionData applies socket
 * connect and disconnect notices, while setRemoteWifiConnectionData installs Wi-Fi data and makes
 * its ip the host. getPlatForm and getDeviceId prefer the Wi-Fi data when it is present and write
 * what they read back into the fields, so these reads change state. getDeviceName turns the
 * connect code into a client name.
 */
package com.zenrivio.droidkit.config;

import android.text.TextUtils;

import com.zenrivio.droidkit.model.connection.TrustDevice;
import com.zenrivio.droidkit.util.GenerateUniqueId;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

/**
 * remote ip config
 */
public class RemoteServerConfig {
    private static volatile RemoteServerConfig instance;

    /**
     * current ip connect to
     */
    private String host;
    /**
     * platform and deviceId first get the connect code on connect, then are overwritten by the
     * Wi-Fi values whenever their getters run while Wi-Fi data is present.
     */
    private String platform;
    private String deviceId;
    private String deviceName;
    private String groupId;
    private boolean connectState;
    private String connectCode;
    private WifiConnectionData remoteWifiConnectionData;
    private TrustDevice trustDevice = new TrustDevice();


    public static RemoteServerConfig getInstance() {
        if (instance == null) {
            synchronized (RemoteServerConfig.class) {
                if (instance == null) {
                    instance = new RemoteServerConfig();
                }
            }
        }
        return instance;
    }

    private RemoteServerConfig() {
    }

    public String getPlatform() {
        return platform;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isConnectState() {
        return connectState;
    }

    public String getConnectCode() {
        return connectCode;
    }

    /**
     * get web socket host global by connect state
     *
     * @return host
     */
    public String getWebSocketHost() {
        // The socket ip from the Wi-Fi data takes priority. Otherwise the host has its http port
        // text swapped for the socket port, so "pc:9928" becomes "pc:9999". After a disconnect the
        // host is an empty string, so this returns an empty string rather than null.
        String sockethost = remoteWifiConnectionData != null ? remoteWifiConnectionData.getSocketIp() : null;
        if (!TextUtils.isEmpty(sockethost)) {
            return sockethost;
        }
        if (host != null) {
            return host.replace("9928", "9999");
        }
        return null;
    }

    public String getHost() {
        return host;
    }

    /**
     * A host without a colon gets ServerConfig's http port appended, so "pc" becomes "pc:9928"
     * under the default port. A null or empty argument leaves the current host unchanged, but the
     * log line still runs.
     */
    private void setHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            if (host.contains(":")) {
                this.host = host;
            } else {
                this.host = host + ":" + ServerConfig.getInstance().getPort();
            }
        }
        LogMessagerUtil.info(getClass(), "setHost当前IP切换到：" + host);
    }

    /**
     * Unlike getPlatform, which returns the field as it is, this first refreshes the field from
     * the Wi-Fi data.
     */
    public String getPlatForm() {
        if (remoteWifiConnectionData != null) {
            platform = remoteWifiConnectionData.getPlatform();
        }
        return platform;
    }

    public void updateRemoteWifiConnectionData(NotifyConnectData connectData) {
        if (connectData == null) {
            return;
        }
        // On disconnect, every link field except deviceName and trustDevice is cleared, and the
        // method returns before any data from the notice is read.
        connectState = connectData.isConnect();
        if (!connectState) {
            remoteWifiConnectionData = null;
            host = "";
            connectCode = "";
            deviceId = "";
            platform = "";
            groupId = "";
            return;
        }
        setHost(connectData.getRemoteIp());
        // deviceId and platform take the connect code only while they are empty. connectCode is
        // always replaced, and each connect notice produces a new group id.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = connectData.getCode();
        }
        if (TextUtils.isEmpty(platform)) {
            platform = connectData.getCode();
        }
        connectCode = connectData.getCode();
        groupId = GenerateUniqueId.getGuid();
    }

    public void setRemoteWifiConnectionData(WifiConnectionData remoteWifiConnectionData) {
        // If the incoming data has the same non-empty device id as the stored data and the host
        // equals one fixed host-and-port literal, only the stored data's ip is set to that host
        // and the new object is discarded. Otherwise the new data replaces the old, and its ip
        // becomes the host as given, without setHost's port appending.
        if (this.remoteWifiConnectionData != null && remoteWifiConnectionData != null) {
            String dId = this.remoteWifiConnectionData.getDeviceId();
            if (!TextUtils.isEmpty(dId) && dId.equals(remoteWifiConnectionData.getDeviceId())) {
                if ("192.168.49.1:9928".equals(host)) {
                    this.remoteWifiConnectionData.setIp(host);
                    return;
                }
            }
        }
        this.remoteWifiConnectionData = remoteWifiConnectionData;
        String ip = null;
        if (this.remoteWifiConnectionData != null) {
            ip = remoteWifiConnectionData.getIp();
            host = ip;
        } else {
            // A null argument also sets the host to null.
            host = null;
        }
        LogMessagerUtil.info(getClass(), "setRemoteWifiConnectionData当前IP切换到：" + ip);

    }

    public String getDeviceId() {
        // Uses the Wi-Fi device id, falling back to the Wi-Fi platform when that id is empty.
        // Without Wi-Fi data, the value left by the last connect notice is returned, or an empty
        // string after a disconnect.
        if (remoteWifiConnectionData != null) {
            deviceId = remoteWifiConnectionData.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = remoteWifiConnectionData.getPlatform();
            }
        }
        return deviceId;
    }

    /**
     * get device name
     *
     * @return device name
     */
    public String getDeviceName() {
        // A null or empty connect code returns an empty string before any Wi-Fi lookup is made.
        if (TextUtils.isEmpty(connectCode)) {
            return "";
        }
        // Codes 600 and 601 map to the Mac client, 800 and 801 to the Windows client, and 201 to
        // 207 to browser names. Any other code falls through to the Wi-Fi device name.
        switch (connectCode) {
            case "600":
            case "601":
                return deviceName = "Mac Client";
            case "800":
            case "801":
                return deviceName = "Windows Client";
            case "201":
                return deviceName = "chrome";
            case "202":
                return deviceName = "safari";
            case "203":
                return deviceName = "firefox";
            case "204":
                return deviceName = "IE";
            case "205":
                return deviceName = "edge";
            case "206":
                return deviceName = "opera";
            case "207":
                return deviceName = "browser";
            default:
                //pc devicename max length 20
                if (remoteWifiConnectionData != null) {
                    deviceName = remoteWifiConnectionData.getDeviceName();
                    // For example, a 25-character name keeps its first 20 characters plus "...",
                    // giving 23 characters. Without Wi-Fi data, the last cached deviceName is
                    // returned, which may be null.
                    if (!TextUtils.isEmpty(deviceName) && deviceName.length() > 20) {
                        deviceName = deviceName.substring(0, 20) + "...";
                    }
                }
                return deviceName;
        }
    }

    public TrustDevice getTrustDevice() {
        return trustDevice;
    }

    public void setTrustDevice(TrustDevice trustDevice) {
        this.trustDevice = trustDevice;
    }
}
