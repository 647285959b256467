/*
 * Handles one text message, and a non-null result is sent back as the reply.
 */
package com.zenrivio.serverlib.websocket;

public interface TrashCallBack {
    String wsCallBack(TrashSendCallBack sendCallBack, String msg);
}
