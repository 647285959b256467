/*
 * A NanoWSD server on the given port that opens a TrashCacheWebSocket for each handshake, and all
 * connections share one TrashCallBack.
 */
package com.zenrivio.serverlib.websocket;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

public class TrashCacheWebSocketServer extends NanoWSD {
    private final TrashCallBack callBack;

    public TrashCacheWebSocketServer(int port, TrashCallBack callBack) {
        super(port);
        this.callBack = callBack;
    }

    /**
     * Called for each new websocket handshake.
     */
    @Override
    protected WebSocket openWebSocket(NanoHTTPD.IHTTPSession session) {
        return new TrashCacheWebSocket(session, callBack);
    }
}
