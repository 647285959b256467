/*
 * Wipes in one or two passes. If the admin is active, onActivate wipes at once. Otherwise it
 * records asked and opens the system's add-admin screen. When FactoryResetAdminReceiver reports
 * activation, onAdminEnabled replays onActivate, which then finds the admin active. The singleton
 * carries asked between those two calls.
 */
package com.zenrivio.droidkit.factoryreset;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.util.log.LogMessagerUtil;

/**
 * Factory reset of the phone through the device policy: the app's device admin wipes the data;
 * while the admin is not active the user is asked to activate it, and the wipe follows once it is.
 */
public class DeviceFactorySettings {
    private static DeviceFactorySettings instance;
    private Context context;
    private boolean asked;

    private DeviceFactorySettings(Context context) {
        this.context = context;
    }

    public static synchronized DeviceFactorySettings getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceFactorySettings(context.getApplicationContext());
        }
        // The context is replaced on every call, but always with the application context, so the
        // singleton never holds an activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void onActivate() {
        LogMessagerUtil.info(getClass(), "factory reset asked by " + context.getPackageName());
        ComponentName admin = new ComponentName(context, FactoryResetAdminReceiver.class);
        DevicePolicyManager policyManager = context.getSystemService(DevicePolicyManager.class);
        if (policyManager.isAdminActive(admin)) {
            policyManager.wipeData(0);
            return;
        }
        // Set before the screen opens, so that onAdminEnabled knows the activation belongs to this
        // request.
        asked = true;
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, context.getString(R.string.factory_reset_explanation));
        // Needed because the application context has no task of its own to start an activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The admin was activated: the reset asked for before goes ahead.
     */
    void onAdminEnabled() {
        if (asked) {
            // Cleared before retrying, so a repeated activation callback cannot start a second
            // wipe.
            asked = false;
            onActivate();
        }
    }
}
