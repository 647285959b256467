/*
 * Adapts an IConsumer to the change callback; onChanged passes the info on as Object, so the
 * consumer must cast it back to AndroidInternetInfo.
 */
package com.zenrivio.droidkit.model.connection;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Told of each network change, with the new AndroidInternetInfo.
 */
public class InternetObserver {
    private final IConsumer<Object> consumer;

    public InternetObserver(IConsumer<Object> consumer) {
        this.consumer = consumer;
    }

    public void onChanged(AndroidInternetInfo androidInternetInfo) {
        consumer.accept(androidInternetInfo);
    }
}
