/*
 * Launches another installed app by its package name.
 */
package com.zenrivio.droidkit.util;

import android.content.Context;
import android.content.Intent;

public class SystemUtils {

    /**
     * Starts the package's launcher activity; does nothing when it is not installed.
     */
    public static void openApp(Context context, String packageName) {
        // Null when the package is missing or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // Needed because context may not be an Activity, and an activity started from a
            // non-Activity context must begin a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
