/*
 * The kinds of network AndroidInternetInfo reports; TYPE_NONE is its default.
 */
package com.zenrivio.droidkit.model.connection;

public enum InternetType {
    TYPE_NONE, TYPE_WIFI, TYPE_MOBILE, TYPE_HOTSPOT
}
