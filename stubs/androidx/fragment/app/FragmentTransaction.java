/*
 * Stand-in for androidx.fragment's FragmentTransaction (not served here): add creates the
 * fragment's view into the container, hide/show set its visibility; commit runs them at once.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    private final FragmentActivity activity;
    private final List<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        ops.add(() -> fragment.performAdd(activity, activity.findViewById(containerViewId)));
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        ops.add(() -> fragment.performHidden(true));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        ops.add(() -> fragment.performHidden(false));
        return this;
    }

    public int commit() {
        for (Runnable op : ops) {
            op.run();
        }
        ops.clear();
        // The library returns -1 for a transaction not on the back stack; this one always returns
        // 0.
        return 0;
    }
}
