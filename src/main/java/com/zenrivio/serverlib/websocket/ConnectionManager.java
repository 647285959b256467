/*
 * Tracks the open websocket clients in one process-wide instance and reports every connect and
 * disconnect to an optional observer. A connection is bound with handle; after that, its own
 * onOpen, onClose and onMessage call opened, closed and received here. opened adds to the list and
 * closed removes from it. Both notifications go through notifyConnect, which builds
 * NotifyConnectData from the connection's handshake. Sending and closing walk the same
 * copy-on-write list, so iterating it never fails while sockets open or close on other threads.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the clients of the main websocket server and tells the connection observer of each
 * connect and disconnect.
 */
public class ConnectionManager {
    /**
     * Marked volatile so the double-checked lock in getInstance never hands out a partly built
     * object.
     */
    private static volatile ConnectionManager instance;
    private final List<WebSocketServer.Connection> connections = new CopyOnWriteArrayList<>();
    private WebSocketServer webSocketServer;
    private volatile CustomObserver<NotifyConnectData> connectionObserver;

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes a new connection of the main server: its open, messages and close come here.
     */
    public void handle(WebSocketServer.Connection connection) {
        // Without this, the connection's onOpen would dereference a null manager and throw
        // NullPointerException.
        connection.manager = this;
    }

    public void setWebSocketServer(WebSocketServer webSocketServer) {
        this.webSocketServer = webSocketServer;
    }

    /**
     * null stops the notifications.
     */
    public void setConnectionObserver(CustomObserver<NotifyConnectData> connectionObserver) {
        this.connectionObserver = connectionObserver;
    }

    /**
     * Sends the text to every connected client; nothing happens when none is connected.
     */
    public void sendMessageToClient(String message) {
        for (WebSocketServer.Connection connection : connections) {
            try {
                connection.send(message);
            } catch (IOException e) {
                LogMessagerUtil.error(getClass(), "send to " + connection.getRemoteIp() + " failed: " + e.getMessage());
            }
        }
    }

    /**
     * Closes every client's socket; each close is told to the observer.
     */
    public void closeAll() {
        for (WebSocketServer.Connection connection : connections) {
            try {
                connection.close(NanoWSD.WebSocketFrame.CloseCode.NormalClosure, "disconnect", false);
            } catch (IOException e) {
                // A failure on one client is logged and the loop goes on to the next client.
                LogMessagerUtil.error(getClass(), "close " + connection.getRemoteIp() + " failed: " + e.getMessage());
            }
        }
    }

    public void notifyConnect(NotifyConnectData data) {
        // The observer is read once into a local, so a concurrent setConnectionObserver(null)
        // between the check and the call cannot cause a NullPointerException.
        CustomObserver<NotifyConnectData> observer = connectionObserver;
        if (observer != null) {
            observer.onChanged(data);
        }
    }

    void opened(WebSocketServer.Connection connection) {
        connections.add(connection);
        notifyConnect(connectData(connection, true));
    }

    void closed(WebSocketServer.Connection connection) {
        // remove returns false for a connection that is not in the list, so a second close, or a
        // close without an open, sends no notification.
        if (connections.remove(connection)) {
            notifyConnect(connectData(connection, false));
        }
    }

    void received(WebSocketServer.Connection connection, String text) {
        LogMessagerUtil.debug(getClass(), "client " + connection.getRemoteIp() + ": " + text);
    }

    private static NotifyConnectData connectData(WebSocketServer.Connection connection, boolean connect) {
        NotifyConnectData data = new NotifyConnectData();
        data.setConnect(connect);
        data.setRemoteIp(connection.getRemoteIp());
        data.setCode(connection.getCode());
        return data;
    }
}
