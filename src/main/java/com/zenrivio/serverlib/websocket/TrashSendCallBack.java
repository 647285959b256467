/*
 * Lets a message handler send to its connection, or close it, later.
 */
package com.zenrivio.serverlib.websocket;

public interface TrashSendCallBack {
    void send(String message);

    void close();
}
