/*
 * Both overloads only build the Toast with Toast.makeText and return it unshown, so callers must
 * call show().
 */
package com.zenrivio.droidkit.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts.
 */
public class ToastUIView {

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static Toast makeText(Context context, String text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
