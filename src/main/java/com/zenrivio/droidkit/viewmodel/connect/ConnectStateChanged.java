/*
 * Stateless: handle hands each notification to the RemoteServerConfig singleton, so every instance
 * updates the same shared peer state.
 */
package com.zenrivio.droidkit.viewmodel.connect;

import com.zenrivio.droidkit.config.RemoteServerConfig;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

/**
 * Takes a connection change into the connected peer's state.
 */
public class ConnectStateChanged {

    public void handle(NotifyConnectData notifyConnectData) {
        RemoteServerConfig.getInstance().updateRemoteWifiConnectionData(notifyConnectData);
    }
}
