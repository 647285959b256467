/*
 * Stand-in for androidx.fragment's Fragment (an AAR on Google's repository, not served here): the
 * members the app's fragments use. FragmentTransaction drives its life: attach, view creation,
 * hide/show.
 */
package androidx.fragment.app;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    private FragmentActivity activity;
    private View view;
    private boolean hidden;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onDestroy() {
    }

    public Context getContext() {
        return activity;
    }

    public final String getString(int resId) {
        // Before attach this throws NullPointerException; the library throws
        // IllegalStateException.
        return activity.getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return activity.getString(resId, formatArgs);
    }

    public View getView() {
        return view;
    }

    public final boolean isAdded() {
        return activity != null;
    }

    void performAdd(FragmentActivity activity, ViewGroup container) {
        this.activity = activity;
        activity.getSupportFragmentManager().fragments.add(this);
        // Only onCreateView and onViewCreated run here; the library also calls onAttach and
        // onCreate, and later onStart and onResume.
        view = onCreateView(LayoutInflater.from(activity), container, null);
        if (view != null) {
            container.addView(view);
            onViewCreated(view, null);
        }
    }

    void performHidden(boolean hidden) {
        if (this.hidden == hidden) {
            return;
        }
        this.hidden = hidden;
        if (view != null) {
            view.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
