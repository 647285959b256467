/*
 * Checks whether the given context holds every permission in a set of runtime permissions.
 */
package com.zenrivio.droidkit.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * The runtime permissions this app holds.
 */
public class AppPermission {
    private final Context context;

    public AppPermission(Context context) {
        this.context = context;
    }

    /**
     * Returns true only if every permission is granted. It stops at the first denied permission,
     * and an empty array gives true.
     */
    public boolean isAllPermissionGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
