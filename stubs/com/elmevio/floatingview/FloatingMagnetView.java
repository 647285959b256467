/*
 * Stand-in for the floating-view library's FloatingMagnetView (not served by any registry): a
 * FrameLayout the user drags; let go, it snaps to the nearer side of its parent.
 */
package com.elmevio.floatingview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class FloatingMagnetView extends FrameLayout {
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;

    public FloatingMagnetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                break;
            case MotionEvent.ACTION_MOVE:
                setX(downX + event.getRawX() - downRawX);
                setY(downY + event.getRawY() - downRawY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                View parent = (View) getParent();
                if (parent != null) {
                    boolean left = getX() + getWidth() / 2f < parent.getWidth() / 2f;
                    animate().x(left ? 0 : parent.getWidth() - getWidth()).setDuration(200).start();
                }
                break;
        }
        return true;
    }
}
