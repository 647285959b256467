package com.zenrivio.droidkit.model.connection;

/**
 * The trusted peer(s) of this device.
 */
public class TrustDevice {
}
