/*
 * Stand-in for androidx.constraintlayout's ConstraintLayout (an AAR on Google's repository, not
 * served here): a plain FrameLayout; the app's layouts place its children with android: attributes.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Layout constraint attributes are ignored here, while the library's ConstraintLayout positions
 * children by them.
 */
public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
