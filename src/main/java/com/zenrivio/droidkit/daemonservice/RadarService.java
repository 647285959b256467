/*
 * Listens for UDP radar packets from nearby phones on one daemon thread, started when a bound
 * client calls startReceiveUdpBroadcast. Each packet is parsed as WifiConnectionData, and one with
 * a device id refreshes that device in ConnectionDeviceManager, stores its reply address in
 * RadarClientManager and acts on its operation. The socket times out every REFRESH_MILLIS, so
 * refreshDevices runs about that often even when no packet arrives. sink is shared and static, and
 * each call replaces it.
 */
package com.zenrivio.droidkit.daemonservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.eventbus.RequestConnection;
import com.zenrivio.droidkit.eventbus.RequestOpenHostPot;
import com.zenrivio.droidkit.radar.RadarClientManager;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Radar discovery of nearby phones, bound by the main screen. A peer's radar packet (its
 * WifiConnectionData as JSON) on the radar port keeps it among the devices; its operation
 * "requestConnection" goes to the sink as RequestConnection, "openHotspot" is posted (sticky) as
 * RequestOpenHostPot. Devices not heard of for a while are checked again.
 */
public class RadarService extends Service {
    /**
     * Operations are matched with exact equals against what the peer sends.
     */
    public static final String REQUEST_CONNECTION = "requestConnection";
    public static final String OPEN_HOTSPOT = "openHotspot";
    /**
     * This is both the socket's receive timeout and the least interval between device refreshes.
     */
    private static final int REFRESH_MILLIS = 5000;
    /**
     * One receiver per process: a later bind only gets the events.
     */
    private static volatile Thread receiver;
    /**
     * It is volatile so the receiver thread sees the newest sink; the last caller wins.
     */
    private static volatile IConsumer<Object> sink;
    private final RadarBinder binder = new RadarBinder();

    public class RadarBinder extends Binder {
        public RadarService getService() {
            return RadarService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void startReceiveUdpBroadcast(IConsumer<Object> sink) {
        // The sink is set before the thread check, so a second bind redirects events without
        // starting a second thread.
        RadarService.sink = sink;
        synchronized (RadarService.class) {
            // The check runs under the class lock so two binds cannot both open the port.
            if (receiver == null) {
                receiver = new Thread(RadarService::receive, "radar");
                // As a daemon thread it does not keep the process alive.
                receiver.setDaemon(true);
                receiver.start();
            }
        }
    }

    private static void receive() {
        int port = ServerConfig.getInstance().getRadarPort();
        // If the port cannot be bound, this goes straight to the catch, which clears receiver so a
        // later call can try again.
        try (DatagramSocket socket = new DatagramSocket(port)) {
            socket.setSoTimeout(REFRESH_MILLIS);
            LogMessagerUtil.info(RadarService.class, "radar listening on udp " + port);
            // The 8 KiB buffer is reused; a longer datagram is cut to 8192 bytes and then fails to
            // parse as a device.
            byte[] buffer = new byte[8192];
            long refreshed = System.currentTimeMillis();
            while (true) {
                // A new packet is made each pass because receive shrinks a packet's length to the
                // last datagram's size.
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                    handle(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), packet);
                } catch (SocketTimeoutException e) {
                    // time to check the devices
                }
                // This is also checked after each packet, so steady traffic cannot delay a
                // refresh; with one packet per second, the refresh runs on the first packet 5 s
                // after the last refresh.
                if (System.currentTimeMillis() - refreshed >= REFRESH_MILLIS) {
                    refreshed = System.currentTimeMillis();
                    ConnectionDeviceManager.getInstance().refreshDevices();
                }
            }
        } catch (IOException e) {
            LogMessagerUtil.error(RadarService.class, "radar on udp " + port + " stopped: " + e.getMessage());
            // Clearing receiver lets the next startReceiveUdpBroadcast start a new thread.
            receiver = null;
        }
    }

    private static void handle(String text, DatagramPacket packet) {
        WifiConnectionData data;
        try {
            // A parse error thrown as a RuntimeException is treated like a null result.
            data = FastTransJson.fromToJson(text, WifiConnectionData.class);
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null || TextUtils.isEmpty(data.getDeviceId())) {
            LogMessagerUtil.info(RadarService.class, "radar: not a device: " + text);
            return;
        }
        LogMessagerUtil.info(RadarService.class, "radar: " + data.getDeviceName() + " " + data.getOperation());
        // The update time is this phone's receive time, not the peer's clock.
        data.setUpdateTime(System.currentTimeMillis());
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(data);
        // The reply address is the packet's source address and port.
        RadarClientManager.getInstance().setReplyAddress(data.getDeviceId(), packet.getSocketAddress());
        if (REQUEST_CONNECTION.equals(data.getOperation())) {
            RequestConnection requestConnection = new RequestConnection();
            requestConnection.setWifiConnectionData(data);
            // The volatile sink is read once, so the null check and the call see the same
            // consumer.
            IConsumer<Object> events = sink;
            if (events != null) {
                events.accept(requestConnection);
            }
        } else if (OPEN_HOTSPOT.equals(data.getOperation())) {
            RequestOpenHostPot requestOpenHostPot = new RequestOpenHostPot();
            requestOpenHostPot.setDeviceName(data.getDeviceName());
            // Posting it sticky lets a subscriber that registers later still get the latest
            // request.
            EventBus.getDefault().postSticky(requestOpenHostPot);
        }
    }
}
