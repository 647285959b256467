/*
 * Stand-in for androidx.drawerlayout's DrawerLayout (an AAR on Google's repository, not served
 * here): a FrameLayout whose child with layout_gravity start is the drawer, hidden until opened,
 * over a dimmed content that closes it when touched; opening and closing are told to the listeners.
 */
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class DrawerLayout extends FrameLayout {
    public static final int STATE_IDLE = 0;
    private final List<DrawerListener> listeners = new ArrayList<>();

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawerView(getChildAt(i))) {
                getChildAt(i).setVisibility(GONE);
            }
        }
    }

    private boolean isDrawerView(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        // Only start or left gravity makes a drawer here; the library also accepts end or right.
        return (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT
                && gravity != LayoutParams.UNSPECIFIED_GRAVITY;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (isDrawerView(child) && isDrawerOpen(child)) {
            canvas.drawColor(0x99000000);
        }
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Closes on a touch down to the right of the drawer; the library closes when a tap on
            // the scrim is released.
            if (isDrawerView(child) && isDrawerOpen(child) && event.getX() > child.getRight()
                    && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                closeDrawers();
                return true;
            }
        }
        return super.onInterceptTouchEvent(event);
    }

    public void addDrawerListener(DrawerListener listener) {
        listeners.add(listener);
    }

    public boolean isDrawerOpen(View drawer) {
        return drawer.getVisibility() == VISIBLE;
    }

    /**
     * Opens at once, while the library animates, reporting STATE_SETTLING and many onDrawerSlide
     * offsets before STATE_IDLE.
     */
    public void openDrawer(View drawer) {
        if (isDrawerOpen(drawer)) {
            return;
        }
        drawer.setVisibility(VISIBLE);
        drawer.bringToFront();
        for (DrawerListener listener : new ArrayList<>(listeners)) {
            listener.onDrawerSlide(drawer, 1f);
            listener.onDrawerOpened(drawer);
            listener.onDrawerStateChanged(STATE_IDLE);
        }
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawerView(child) && isDrawerOpen(child)) {
                child.setVisibility(GONE);
                for (DrawerListener listener : new ArrayList<>(listeners)) {
                    listener.onDrawerSlide(child, 0f);
                    listener.onDrawerClosed(child);
                    listener.onDrawerStateChanged(STATE_IDLE);
                }
            }
        }
    }
}
