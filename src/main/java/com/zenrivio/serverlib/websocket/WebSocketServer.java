/*
 * Runs a NanoWSD server whose websockets are Connection objects. Each new connection goes through
 * the given handler, which must set its manager before the socket opens. From then on, open, close
 * and message events are forwarded to that manager.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;

/**
 * The main websocket server, for the desktop client. Each connection is handed to the handler
 * before it opens, and its open, messages and close then go to the ConnectionManager that took it.
 */
public class WebSocketServer extends NanoWSD {
    private final IConsumer<Connection> handler;

    public WebSocketServer(int port, IConsumer<Connection> handler) {
        super(port);
        this.handler = handler;
    }

    @Override
    protected WebSocket openWebSocket(NanoHTTPD.IHTTPSession session) {
        Connection connection = new Connection(session);
        // The handler runs before the socket is returned to NanoWSD, so a handler that does not
        // set manager makes onOpen throw NullPointerException.
        handler.accept(connection);
        return connection;
    }

    public static class Connection extends NanoWSD.WebSocket {
        ConnectionManager manager;

        Connection(NanoHTTPD.IHTTPSession handshakeRequest) {
            super(handshakeRequest);
        }

        public String getRemoteIp() {
            // Reads the "remote-addr" entry of the handshake headers, and gives null when the map
            // has none.
            return getHandshakeRequest().getHeaders().get("remote-addr");
        }

        /**
         * The client's kind, from the query of its handshake (ws://host:9999/?code=800).
         */
        public String getCode() {
            return getHandshakeRequest().getParms().get("code");
        }

        @Override
        protected void onOpen() {
            manager.opened(this);
        }

        @Override
        protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
            manager.closed(this);
        }

        @Override
        protected void onMessage(NanoWSD.WebSocketFrame message) {
            // getTextPayload is passed on for every data frame that arrives here, whatever its
            // type.
            manager.received(this, message.getTextPayload());
        }

        @Override
        protected void onPong(NanoWSD.WebSocketFrame pong) {
        }

        @Override
        protected void onException(IOException exception) {
            // Only logs; the connection stays in the manager's list until onClose runs.
            LogMessagerUtil.error(getClass(), "client " + getRemoteIp() + ": " + exception.getMessage());
        }
    }
}
