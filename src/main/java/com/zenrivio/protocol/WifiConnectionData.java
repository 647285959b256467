/*
 * Plain bean for one peer, with a getter and setter per field and no logic or validation. Each of
 * its two addresses already carries a port, so code reaching the peer takes ip for HTTP calls and
 * socketIp for the websocket link rather than adding a port of its own. Fields left unset stay
 * null, and updateTime stays 0.
 */
package com.zenrivio.protocol;

/**
 * A peer device on the network: ip is "host:port" of its HTTP server, socketIp that of its
 * websocket server.
 */
public class WifiConnectionData {
    private String ip;
    private String socketIp;
    private String deviceId;
    private String deviceName;
    private String platform;
    private String operation;
    /**
     * A long, so it reads 0 until setUpdateTime is called.
     */
    private long updateTime;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getSocketIp() {
        return socketIp;
    }

    public void setSocketIp(String socketIp) {
        this.socketIp = socketIp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
