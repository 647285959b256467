package com.zenrivio.clientlib.websocket;

import com.zenrivio.commonsharelib.CustomObserver;

/**
 * The phone's websocket client to a peer. Its connect and close come with the QR / radar connect;
 * the observer is told when the link closes.
 */
public class WebsocketClient {
    private static final WebsocketClient INSTANCE = new WebsocketClient();
    private volatile CustomObserver connectionObserver;

    public static WebsocketClient getInstance() {
        return INSTANCE;
    }

    /**
     * null stops the notifications.
     */
    public void setConnectionObserver(CustomObserver connectionObserver) {
        this.connectionObserver = connectionObserver;
    }
}
