/*
 * Stand-in for androidx.fragment's FragmentActivity (not served here): its FragmentManager, the
 * fragments' end with the activity, and permission results handed to registered listeners (what
 * RxPermissions' headless fragment receives on a device).
 */
package androidx.fragment.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity {
    private final FragmentManager fragmentManager = new FragmentManager(this);
    private final List<OnRequestPermissionsResultListener> permissionListeners = new ArrayList<>();

    public interface OnRequestPermissionsResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public FragmentManager getSupportFragmentManager() {
        return fragmentManager;
    }

    public void addOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (OnRequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
            // Every listener gets every result here; the library routes each result to the
            // fragment that asked.
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Fragment fragment : new ArrayList<>(fragmentManager.fragments)) {
            // Only onDestroy runs and the fragments stay added, while the library also calls
            // onDestroyView and onDetach.
            fragment.onDestroy();
        }
    }
}
