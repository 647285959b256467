package com.zenrivio.droidkit.factoryreset;

import android.content.Context;

import com.zenrivio.droidkit.util.log.LogMessagerUtil;

/**
 * Factory reset of the phone through the device policy; the device-admin part comes with the
 * reset routes.
 */
public class DeviceFactorySettings {
    private static DeviceFactorySettings instance;
    private final Context context;

    private DeviceFactorySettings(Context context) {
        this.context = context;
    }

    public static synchronized DeviceFactorySettings getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceFactorySettings(context.getApplicationContext());
        }
        return instance;
    }

    public void onActivate() {
        LogMessagerUtil.info(getClass(), "factory reset asked by " + context.getPackageName());
    }
}
