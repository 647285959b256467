/*
 * Keeps at most one websocket link from the phone: connect closes the current one, opens a new one
 * within five seconds and hands its pings to BeatManager, whose loss callback closes the link.
 * Incoming messages and pongs count as beats. When a link closes while still current, onClose
 * clears it and stops BeatManager, then tells the connection observer unless the link was marked
 * quiet. Quiet marks closes the client starts itself (replacing a link, a failed connect, a lost
 * heartbeat), so only close() and closes from the peer or network reach the observer.
 */
package com.zenrivio.clientlib.websocket;

import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.concurrent.TimeUnit;

/**
 * The phone's websocket client to a peer (ws://host:port/?code=...). BeatManager pings it while it
 * is open; the observer is told when the link closes (not when the heartbeat is lost: BeatManager
 * tells that).
 */
public class WebsocketClient {
    private static final WebsocketClient INSTANCE = new WebsocketClient();
    private static final int CONNECT_SECONDS = 5;
    /**
     * Volatile because it is read on the websocket's threads, outside the lock.
     */
    private volatile CustomObserver connectionObserver;
    /**
     * The current link, read without the lock in isConnected and onClose.
     */
    private volatile Link link;

    public static WebsocketClient getInstance() {
        return INSTANCE;
    }

    /**
     * null stops the notifications.
     */
    public void setConnectionObserver(CustomObserver connectionObserver) {
        this.connectionObserver = connectionObserver;
    }

    /**
     * Closes any open link and connects to host ("ip:port"); true once the link is open.
     */
    public synchronized boolean connect(String host, String code) {
        Link old = link;
        if (old != null) {
            // Quiet before closing: its later onClose tells no observer, and the link == this
            // check keeps it from clearing the new link.
            old.quiet = true;
            old.close();
        }
        try {
            Link next = new Link(new URI("ws://" + host + "/?code=" + code));
            // false when the link does not open within the timeout; then it is closed quietly and
            // never becomes current.
            if (!next.connectBlocking(CONNECT_SECONDS, TimeUnit.SECONDS)) {
                next.quiet = true;
                next.close();
                return false;
            }
            // Set before the heartbeat starts, so a close from the loss callback finds it current
            // and stops BeatManager.
            link = next;
            BeatManager.getInstance().start(next::sendPing, () -> {
                next.quiet = true;
                // Quiet, so only BeatManager's observer hears of this loss.
                next.closeConnection(CloseFrame.ABNORMAL_CLOSE, "heartbeat lost");
            });
            return true;
        } catch (Exception e) {
            LogMessagerUtil.error(getClass(), "connect to " + host + " failed: " + e.getMessage());
            return false;
        }
    }

    public boolean isConnected() {
        Link current = link;
        return current != null && current.isOpen();
    }

    public synchronized void close() {
        Link current = link;
        if (current != null) {
            // Not quiet, so the connection observer is told when this link closes.
            current.close();
        }
    }

    private class Link extends WebSocketClient {
        volatile boolean quiet;

        Link(URI uri) {
            super(uri);
            // 0 turns off the library's own lost-connection check; BeatManager watches the link
            // instead.
            setConnectionLostTimeout(0);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            LogMessagerUtil.info(WebsocketClient.class, "connected to " + getURI());
        }

        @Override
        public void onMessage(String message) {
            BeatManager.getInstance().beat();
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            BeatManager.getInstance().beat();
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            LogMessagerUtil.info(WebsocketClient.class, "closed " + getURI() + ": " + code + " " + reason);
            // An older link that closes late must not clear the new link or stop its heartbeat.
            if (link == this) {
                link = null;
                BeatManager.getInstance().stop();
            }
            CustomObserver observer = connectionObserver;
            if (!quiet && observer != null) {
                observer.onChanged(null);
            }
        }

        @Override
        public void onError(Exception ex) {
            LogMessagerUtil.error(WebsocketClient.class, getURI() + ": " + ex.getMessage());
        }
    }
}
