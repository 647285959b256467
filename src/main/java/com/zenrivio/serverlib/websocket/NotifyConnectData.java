/*
 * Holds one client connection change for the observer: whether it connected, the client's ip and
 * its code, plus a separate beatCheckDisConnect flag.
 */
package com.zenrivio.serverlib.websocket;

/**
 * A connect or disconnect of a client: its ip and the code naming its kind (600/601 Mac, 800/801
 * Windows, 201-207 browsers; "300" for disconnects).
 */
public class NotifyConnectData {
    /**
     * True for a connect and false for a disconnect, as ConnectionManager sets it.
     */
    private boolean connect;
    private String remoteIp;
    /**
     * Taken from the handshake's "code" query parameter, so it is null when the client sent none.
     */
    private String code;
    private boolean beatCheckDisConnect;

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isBeatCheckDisConnect() {
        return beatCheckDisConnect;
    }

    public void setBeatCheckDisConnect(boolean beatCheckDisConnect) {
        this.beatCheckDisConnect = beatCheckDisConnect;
    }
}
