/*
 * Stand-in for the floating-view library's FloatingView manager (not served by any registry): one
 * EnFloatingView for the app, made with the application context, shown over the attached
 * activity's content, resting above the main screen's 56dp bottom tab bar.
 */
package com.elmevio.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zenrivio.droidkit.MainApplication;
import com.zenrivio.droidkit.util.DensityUtils;

import java.lang.ref.WeakReference;

public class FloatingView {
    private static final FloatingView INSTANCE = new FloatingView();
    private EnFloatingView view;
    private WeakReference<FrameLayout> container;

    public static FloatingView get() {
        return INSTANCE;
    }

    public FloatingView add() {
        if (view == null) {
            view = new EnFloatingView(MainApplication.getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START);
            params.bottomMargin = DensityUtils.dp2px(56);
            view.setLayoutParams(params);
            addToContainer();
        }
        return this;
    }

    public FloatingView attach(Activity activity) {
        container = new WeakReference<>(activity.findViewById(android.R.id.content));
        addToContainer();
        return this;
    }

    public EnFloatingView getView() {
        return view;
    }

    private void addToContainer() {
        FrameLayout parent = container == null ? null : container.get();
        if (view == null || parent == null || view.getParent() == parent) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        parent.addView(view);
    }
}
