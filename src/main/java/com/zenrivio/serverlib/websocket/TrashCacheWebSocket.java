/*
 * A NanoWSD websocket for one connection that passes each incoming text frame to the TrashCallBack
 * and sends back any non-null string it returns. The callback also gets a TrashSendCallBack bound
 * to this socket, so it can push more messages or close the connection outside the reply. Open,
 * close and exception events are only printed to standard output.
 */
package com.zenrivio.serverlib.websocket;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;

public class TrashCacheWebSocket extends NanoWSD.WebSocket {
    private TrashCallBack trashCallBack;
    private TrashSendCallBack sendCallBack;

    public TrashCacheWebSocket(NanoHTTPD.IHTTPSession handshakeRequest, TrashCallBack callBack) {
        super(handshakeRequest);
        this.trashCallBack = callBack;
    }

    @Override
    protected void onOpen() {
        System.out.println("onOpen...");
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        System.out.println(this.getClass().getName() + "..." + "onClose..." + code + "..." + reason + "..." + initiatedByRemote);
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame frame) {
        // The send callback is created on the first message and then reused, so every call for
        // this connection gets the same object.
        if (sendCallBack == null) {
            sendCallBack = new TrashSendCallBack() {
                @Override
                public void send(String message) {
                    try {
                        // The qualified this calls the socket's send rather than the anonymous
                        // class's own send, which would call itself.
                        TrashCacheWebSocket.this.send(message);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void close() {
                    try {
                        // The connection closes with NormalClosure, and an IOException here is
                        // printed, not thrown.
                        TrashCacheWebSocket.this.close(NanoWSD.WebSocketFrame.CloseCode.NormalClosure, "close", true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        String data = trashCallBack.wsCallBack(sendCallBack, frame.getTextPayload());
        // A null result means the handler sends no direct reply to this frame.
        if (data == null) {
            return;
        }
        try {
            send(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onException(IOException exception) {
        System.out.println("onException..." + exception.getMessage());
    }

    /**
     * Pong frames are ignored.
     */
    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {

    }
}
