package com.zenrivio.droidkit.daemonservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Radar discovery of nearby phones, bound by the main screen. The UDP receiving and decoding come
 * with the radar; the decoded events go to the sink given here.
 */
public class RadarService extends Service {
    private final RadarBinder binder = new RadarBinder();
    private volatile IConsumer<Object> sink;

    public class RadarBinder extends Binder {
        public RadarService getService() {
            return RadarService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void startReceiveUdpBroadcast(IConsumer<Object> sink) {
        this.sink = sink;
    }
}
