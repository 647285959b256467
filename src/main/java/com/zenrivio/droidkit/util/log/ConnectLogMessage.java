/*
 * Writes info-level log lines with the listening address and port of the HTTP and WebSocket
 * servers. The values are read from ServerConfig at call time, and the tag is this class's simple
 * name.
 */
package com.zenrivio.droidkit.util.log;

import com.zenrivio.droidkit.config.ServerConfig;

/**
 * Logs where the servers listen.
 */
public class ConnectLogMessage {

    public void httpListening() {
        LogMessagerUtil.info(getClass(), "http server listening on " + ServerConfig.getInstance().getIpWithPort()
                + " (port " + ServerConfig.getInstance().getPort() + ")");
    }

    public void webSocketListening() {
        LogMessagerUtil.info(getClass(), "websocket server listening on " + ServerConfig.getInstance().getSocketIp()
                + " (port " + ServerConfig.getInstance().getSocketPort() + ")");
    }
}
