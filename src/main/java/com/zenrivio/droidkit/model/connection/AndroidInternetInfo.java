/*
 * A plain holder: ip starts null, and internetType starts as TYPE_NONE.
 */
package com.zenrivio.droidkit.model.connection;

/**
 * Snapshot of the phone's network: its address and the kind of network.
 */
public class AndroidInternetInfo {
    public String ip;
    public InternetType internetType = InternetType.TYPE_NONE;
}
