/*
 * Order matters. The peer is stored in RemoteServerConfig first because the websocket host is read
 * from it. It is cleared again if the connect fails, so no unreachable peer stays stored. Only
 * after a successful connect is the device registered as online and current and the connection
 * announced.
 */
package com.zenrivio.droidkit.viewmodel.mainactivity;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.config.RemoteServerConfig;
import com.zenrivio.droidkit.daemonservice.ConnectionDeviceManager;
import com.zenrivio.droidkit.rx.RxJavaUtil;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

/**
 * Handles a scanned (or Bluetooth) connect code: the peer's WifiConnectionData as JSON. The peer
 * becomes the remote device and the phone connects to its websocket server as a client; once
 * open, the connection is told like any other. A code that is not a device, or a peer that does
 * not answer, is told to the user.
 */
public class HandleScanResult {
    /**
     * What this phone is to the peer's websocket server.
     */
    private static final String CLIENT_CODE = "Android";

    public void handle(Activity activity, String result, boolean isBlue) {
        WifiConnectionData data;
        try {
            // Any RuntimeException while parsing counts as no data, so malformed text ends in the
            // same toast as an empty result.
            data = FastTransJson.fromToJson(result, WifiConnectionData.class);
        } catch (RuntimeException e) {
            data = null;
        }
        // deviceId and ip are required because they become the current device and the remote
        // address. Example: a code with an empty ip shows the toast and stores nothing.
        if (data == null || TextUtils.isEmpty(data.getDeviceId()) || TextUtils.isEmpty(data.getIp())) {
            Toast.makeText(activity, R.string.scan_connect_failed, Toast.LENGTH_LONG).show();
            return;
        }
        // data is assigned twice and so cannot be captured by the lambda below; peer is an
        // effectively final copy of it.
        WifiConnectionData peer = data;
        // isBlue only changes this log line.
        LogMessagerUtil.info(getClass(), (isBlue ? "bluetooth" : "QR") + " connect to " + peer.getDeviceName());
        RemoteServerConfig.getInstance().setRemoteWifiConnectionData(peer);
        // Read after the peer is stored on the line above, so it is the new peer's host.
        String host = RemoteServerConfig.getInstance().getWebSocketHost();
        new RxJavaUtil<>().syncRun("", o -> WebsocketClient.getInstance().connect(host, CLIENT_CODE), connected -> {
            // The connect result arrives here as an Object and is cast to Boolean; false undoes
            // the stored peer.
            if (!(Boolean) connected) {
                RemoteServerConfig.getInstance().setRemoteWifiConnectionData(null);
                Toast.makeText(activity, R.string.scan_connect_failed, Toast.LENGTH_LONG).show();
                return;
            }
            ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(peer);
            ConnectionDeviceManager.getInstance().setCurrentDeviceId(peer.getDeviceId());
            NotifyConnectData notifyConnectData = new NotifyConnectData();
            notifyConnectData.setConnect(true);
            notifyConnectData.setRemoteIp(peer.getIp());
            // The code passed on is the peer's platform, not CLIENT_CODE, which is what this phone
            // gives the peer.
            notifyConnectData.setCode(peer.getPlatform());
            ConnectionManager.getInstance().notifyConnect(notifyConnectData);
        });
    }
}
