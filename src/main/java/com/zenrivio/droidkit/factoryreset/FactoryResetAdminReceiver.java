/*
 * The system calls onEnabled once the user activates this admin. The receiver passes that on to
 * the DeviceFactorySettings singleton, which wipes only if a reset was asked for.
 */
package com.zenrivio.droidkit.factoryreset;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The app's device admin (policy: wipe data), which DeviceFactorySettings asks the user to activate.
 */
public class FactoryResetAdminReceiver extends DeviceAdminReceiver {
    @Override
    public void onEnabled(Context context, Intent intent) {
        DeviceFactorySettings.getInstance(context).onAdminEnabled();
    }
}
