/*
 * Remembers, for each device id, the address that peer's radar packets last came from. It sends
 * WifiConnectionData to a peer as one UTF-8 JSON datagram on a new thread. A remembered address
 * takes precedence; without one, the host part of the data's ip and the configured radar port are
 * used.
 */
package com.zenrivio.droidkit.radar;

import com.zenrivio.droidkit.config.ServerConfig;
import com.zenrivio.droidkit.util.FastTransJson;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends radar messages to a peer: to where its last radar packet came from, else to its host's
 * radar port.
 */
public class RadarClientManager {
    private static final RadarClientManager INSTANCE = new RadarClientManager();
    /**
     * A concurrent map, because setReplyAddress and the sending threads can run at the same time.
     * A later address for the same device replaces the earlier one.
     */
    private final Map<String, SocketAddress> replyAddresses = new ConcurrentHashMap<>();

    public static RadarClientManager getInstance() {
        return INSTANCE;
    }

    public void setReplyAddress(String deviceId, SocketAddress address) {
        replyAddresses.put(deviceId, address);
    }

    /**
     * Sends data (with its operation) as JSON to the peer; callback gets whether it was sent.
     */
    public void requestConnect(WifiConnectionData data, IConsumer<Object> callback) {
        new Thread(() -> {
            boolean sent = false;
            try (DatagramSocket socket = new DatagramSocket()) {
                String ip = data.getIp();
                String host = ip != null && ip.contains(":") ? ip.substring(0, ip.indexOf(':')) : ip;
                // ConcurrentHashMap rejects a null key, so a null device id skips the lookup.
                SocketAddress address = data.getDeviceId() == null ? null : replyAddresses.get(data.getDeviceId());
                if (address == null) {
                    address = new InetSocketAddress(InetAddress.getByName(host), ServerConfig.getInstance().getRadarPort());
                }
                byte[] bytes = FastTransJson.toJson(data).getBytes(StandardCharsets.UTF_8);
                socket.send(new DatagramPacket(bytes, bytes.length, address));
                // This only means the datagram left the socket. UDP gives no promise that it
                // arrives.
                sent = true;
            } catch (Exception e) {
                LogMessagerUtil.error(getClass(), "radar send failed: " + e.getMessage());
            }
            // The callback runs on the worker thread, after the socket is closed, and receives
            // either true or false.
            callback.accept(sent);
        }).start();
    }
}
