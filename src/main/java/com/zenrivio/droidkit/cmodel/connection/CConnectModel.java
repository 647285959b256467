/*
 * Two peer-connection actions: a blocking reachability probe over plain HTTP, and a teardown that
 * closes the client websocket and every server-side connection and resets the stored remote
 * connection data to an empty NotifyConnectData.
 */
package com.zenrivio.droidkit.cmodel.connection;

import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.droidkit.config.RemoteServerConfig;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls to the connection routes of a peer.
 */
public class CConnectModel {
    /**
     * Milliseconds, used for both connect and read, so an unresponsive peer can hold checkonline
     * for up to about 6 seconds before it answers false.
     */
    private static final int TIMEOUT = 3000;

    /**
     * Asks the peer at ip ("host:port") for /checkonline and answers before returning: true for a
     * 200 reply.
     */
    public void checkonline(String ip, IConsumer<Boolean> callback) {
        boolean online;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://" + ip + "/checkonline").openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200, even another 2xx, counts as offline; an IOException such
            // as a timeout also gives false.
            online = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            connection.disconnect();
        } catch (IOException e) {
            online = false;
        }
        callback.accept(online);
    }

    /**
     * Ends the connection: the phone's client link and the desktop's sockets are closed and the
     * peer's state cleared.
     */
    public void disConnect() {
        WebsocketClient.getInstance().close();
        ConnectionManager.getInstance().closeAll();
        RemoteServerConfig.getInstance().updateRemoteWifiConnectionData(new NotifyConnectData());
    }
}
