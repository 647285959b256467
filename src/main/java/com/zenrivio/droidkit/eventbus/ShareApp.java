/*
 * Builds the share page address at every call from ServerConfig's current ip and port, so it
 * follows address changes.
 */
package com.zenrivio.droidkit.eventbus;

import com.zenrivio.droidkit.config.ServerConfig;

/**
 * Opens the page the app can be downloaded from: this phone's share page (/shareindex).
 */
public class ShareApp {

    public String getDownloadUri() {
        return "http://" + ServerConfig.getInstance().getIpWithPort() + "/shareindex";
    }
}
