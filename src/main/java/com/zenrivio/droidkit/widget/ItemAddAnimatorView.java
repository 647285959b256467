/*
 * Draws a border around the view one edge at a time, using Runnables that repost themselves every
 * 20 ms and move four line end points, plus a full-size overlay while open is set. run grows the
 * border clockwise from the top-left corner and then hands off through stopAnim to backRun.
 * backRun retracts the border and then either starts run again or hides the lines. listRun and
 * listBackRun grow and retract only two edges, in steps of 50, and report to the CallBack when
 * they finish.
 */
package com.zenrivio.droidkit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ItemAddAnimatorView extends View {

    private int width;
    private int height;

    public ItemAddAnimatorView(Context context) {
        super(context);
        initView();
    }

    public ItemAddAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private Paint paint;

    private void initView() {
        paint = new Paint();
        paint.setStrokeWidth(6);
    }

    /**
     * 播放动画
     */
    public void startAnim() {
        paint.setColor(Color.parseColor("#43A450"));
        post(run);
    }

    /**
     * 播放列表的动画
     */
    public void startListAnim(boolean leftRight, int color) {
        this.leftOrRight = leftRight;
        // Each run starts from its mode's start points, whatever an earlier run left behind.
        lineBottomStop = leftRight ? 0 : width;
        lineLeftStop = leftRight ? 0 : height;
        paint.setColor(color);
        post(listRun);
    }

    /**
     * 播放列表反向动画
     */
    public void stopListAnim() {
        post(listBackRun);
    }

    /**
     * 用来控制UI状态 是否锁住窗口UI
     */
    private boolean open;

    /**
     * open also decides whether backRun loops into another forward run.
     */
    public void startAnim(boolean isOpen) {
        this.open = isOpen;
        startAnim();
    }


    /**
     * 停止方法是需要播放反向的动画然后结束
     */
    public void stopAnim() {
        int red = Color.parseColor("#FF0000");
        paint.setColor(red);
        post(backRun);
    }

    /**
     * 停止方法是给外部设置是否锁UI
     */
    public void stopAnim(boolean isOpen) {
        // Sets open for later overlay and backRun checks, and clears isRunning so the next draw
        // skips the lines.
        this.open = isOpen;
        if (isRunning) {
            isRunning = false;
        }
    }

    private boolean isRunning;
    private boolean leftOrRight;

    /**
     * The top edge runs from x 0 to lineTopStop and the right edge from y 0 to lineRightStop. The
     * bottom and left edges run from a start corner to lineBottomStop and lineLeftStop. That
     * corner is at x width or y height, or at 0 when leftOrRight is true.
     */
    private int lineTopStop = 0;
    private int lineRightStop = 0;
    private int lineBottomStop;
    private int lineLeftStop;

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (open) {
            // This local Paint shadows the field, so the overlay color never changes the line
            // color.
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#B2FFFFFF"));
            canvas.drawRect(0, 0, width, height, paint);
        }
        if (isRunning) {
            canvas.drawLine(0, 0, lineTopStop, 0, paint);
            canvas.drawLine(width, 0, width, lineRightStop, paint);
            canvas.drawLine(leftOrRight ? 0 : width, height, lineBottomStop, height, paint);
            int yPoint = leftOrRight ? 0 : height;
            canvas.drawLine(0, yPoint, 0, lineLeftStop, paint);
        }
    }

    private Runnable listRun = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            // The size is taken only while width or height is still 0, and the start points with
            // it (startListAnim sets them for a later run). With leftOrRight true, the bottom and
            // left lines start at 0 and grow from the top-left corner.
            if (width == 0) {
                width = getMeasuredWidth();
                lineBottomStop = width;
                if (leftOrRight) {
                    lineBottomStop = 0;
                }
            }
            if (height == 0) {
                height = getMeasuredHeight();
                lineLeftStop = height;
                if (leftOrRight) {
                    lineBottomStop = 0;
                    lineLeftStop = 0;
                }
            }
            // Mode false grows the right edge down to height, then moves the bottom end from width
            // toward 0. Mode true grows the left edge down from 0, then the bottom end toward
            // width. Steps of 50 can overshoot: with a height of 120 the edge ends at 150.
            if (lineRightStop < height && !leftOrRight) {
                lineRightStop += 50;
            } else if (lineLeftStop < height && leftOrRight) {
                lineLeftStop += 50;
            } else if (lineBottomStop > 0 && !leftOrRight) {
                lineBottomStop -= 50;
            } else if (lineBottomStop < width && leftOrRight) {
                lineBottomStop += 50;
            }
            invalidate();
            // For mode false this reduces to lineBottomStop > 0, and for mode true to
            // lineBottomStop < width, so the loop ends once the bottom edge is complete.
            if ((lineBottomStop > 0 || leftOrRight) && (lineBottomStop < width || !leftOrRight)) {
                postDelayed(listRun, 20);
            } else {
                if (callBack != null) {
                    callBack.animOver();
                }
            }
        }
    };

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private CallBack callBack;

    public interface CallBack {
        void animOver();

    }

    private Runnable listBackRun = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            // Retracts in reverse order, first the bottom edge and then the side edge that listRun
            // grew. It ends and calls animOver once that side reaches 0.
            if (lineBottomStop < width && !leftOrRight) {
                lineBottomStop += 50;
            } else if (lineBottomStop > 0 && leftOrRight) {
                lineBottomStop -= 50;
            } else if (lineRightStop > 0 && !leftOrRight) {
                lineRightStop -= 50;
            } else if (lineLeftStop > 0 && leftOrRight) {
                lineLeftStop -= 50;
            }
            invalidate();
            if ((lineRightStop > 0 && !leftOrRight) || (lineLeftStop > 0 && leftOrRight)) {
                postDelayed(listBackRun, 20);
            } else {
                if (callBack != null) {
                    callBack.animOver();
                }
            }
        }
    };


    private Runnable run = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            if (width == 0) {
                width = getMeasuredWidth();
                lineBottomStop = width;
            }
            if (height == 0) {
                height = getMeasuredHeight();
                lineLeftStop = height;
            }
            // Example with a width of 100 and a height of 60: the top grows in 5 ticks and the
            // right in 3, then the bottom end goes from 100 to 0 in 5 ticks and the left from 60
            // to 0 in 3, for 16 ticks 20 ms apart.
            if (lineTopStop < width || width == 0) {
                lineTopStop += 20;
            } else if (lineRightStop < height) {
                lineRightStop += 20;
            } else if (lineBottomStop > 0) {
                lineBottomStop -= 20;
            } else if (lineLeftStop > 0) {
                lineLeftStop -= 20;
            }
            invalidate();
            if (lineLeftStop > 0 || height == 0) {
                postDelayed(run, 20);
            } else {
                // stopAnim changes the paint color and posts backRun, so a forward run always
                // leads into a retraction.
                stopAnim();
            }
        }
    };


    private Runnable backRun = new Runnable() {
        @Override
        public void run() {
            // Undoes run in reverse order: the left end returns to height, the bottom end returns
            // to width, and then the right and top ends return to 0.
            if (lineLeftStop < height) {
                lineLeftStop += 20;
            } else if (lineBottomStop < width) {
                lineBottomStop += 20;
            } else if (lineRightStop > 0) {
                lineRightStop -= 20;
            } else if (lineTopStop > 0) {
                lineTopStop -= 20;
            }
            invalidate();
            if (lineTopStop > 0) {
                postDelayed(backRun, 20);
            } else {
                // While open is set, the border keeps growing and retracting. Otherwise isRunning
                // becomes false and the lines disappear at the next draw.
                if (open) {
                    startAnim();
                } else {
                    isRunning = false;
                }
            }
        }
    };
}
