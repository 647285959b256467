/*
 * Draws five black bars and a centered background bitmap, and slides the bars rightward frame by
 * frame. onMeasure places a center bar and builds one pair of bars dp2px(9) above it and another
 * pair dp2px(9) below it. The update listener of one long-running ValueAnimator shifts the bars
 * and redraws. The center bar moves 3 px per frame, and once its right edge reaches 60% of the
 * width, every bar goes back to its start and the two pairs swap their speeds of 4 and 6 px.
 */
package com.zenrivio.droidkit.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.droidkit.R;
import com.zenrivio.droidkit.util.DensityUtils;

public class HomeAnimView extends View {

    private int width;
    private int height;
    private Paint linePaint;

    public HomeAnimView(Context context) {
        super(context);
        initView();
    }

    public HomeAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * These bounds are set in onMeasure and moved by the animator; draw only paints them.
     */
    private RectF centerLineRect = new RectF();
    private RectF topLineRectL = new RectF();
    private RectF topLineRectR = new RectF();
    private RectF bottomLineRectL = new RectF();
    private RectF bottomLineRectR = new RectF();

    /**
     * Flipped on every center-bar reset, before the pair rects read it, so each reset swaps the
     * pair speeds. After the first measure it is true, which gives the upper pair 6 and the lower
     * pair 4.
     */
    private boolean reversal;

    private int topAnim;
    private int bottomAnim;
    private int centerAnim;

    private Bitmap bgBitmap;

    private void initView() {
        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.BLACK);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.home_ad_connect_bg);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRect(centerLineRect, linePaint);
        canvas.drawRect(topLineRectL, linePaint);
        canvas.drawRect(topLineRectR, linePaint);
        canvas.drawRect(bottomLineRectL, linePaint);
        canvas.drawRect(bottomLineRectR, linePaint);
        // The bitmap is painted after the bars, so it covers any bar it overlaps.
        canvas.drawBitmap(bgBitmap, bgPaddingLeft, bgPaddingTop, new Paint(Paint.ANTI_ALIAS_FLAG));
    }

    private int bgPaddingLeft;

    private int bgPaddingTop;

    /**
     * Centers the bitmap: a width of 400 and a bitmap width of 300 give a left offset of 50. A
     * bitmap larger than the view gets a negative offset.
     */
    private void initBgBitmap() {
        if (bgBitmap != null) {
            bgPaddingLeft = (width - bgBitmap.getWidth()) / 2;
            bgPaddingTop = (height - bgBitmap.getHeight()) / 2;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // The center rect must be set first, because it flips reversal and supplies the bounds
        // that both pairs are built from.
        initCenterLineRect();
        initTopLineRect();
        initBottomLineRect();
        initBgBitmap();
    }

    private void initTopLineRect() {
        topLineRectL.top = centerLineRect.top - DensityUtils.dp2px(9);
        topLineRectL.bottom = centerLineRect.bottom - DensityUtils.dp2px(9);
        topLineRectL.left = centerLineRect.left;
        topLineRectL.right = topLineRectL.left + DensityUtils.dp2px(11);
        topLineRectR.top = centerLineRect.top - DensityUtils.dp2px(9);
        topLineRectR.bottom = centerLineRect.bottom - DensityUtils.dp2px(9);
        topLineRectR.left = topLineRectL.right + DensityUtils.dp2px(8);
        topLineRectR.right = topLineRectR.left + DensityUtils.dp2px(24);
        topAnim = reversal ? 6 : 4;
    }

    private void initBottomLineRect() {
        bottomLineRectL.top = centerLineRect.top + DensityUtils.dp2px(9);
        bottomLineRectL.bottom = centerLineRect.bottom + DensityUtils.dp2px(9);
        bottomLineRectL.left = centerLineRect.left;
        bottomLineRectL.right = bottomLineRectL.left + DensityUtils.dp2px(25);
        bottomLineRectR.top = centerLineRect.top + DensityUtils.dp2px(9);
        bottomLineRectR.bottom = centerLineRect.bottom + DensityUtils.dp2px(9);
        bottomLineRectR.left = bottomLineRectL.right + DensityUtils.dp2px(3);
        bottomLineRectR.right = bottomLineRectR.left + DensityUtils.dp2px(5);
        bottomAnim = reversal ? 4 : 6;
    }

    private void initCenterLineRect() {
        // Example: with a height of 200 the bar top is 100 + dp2px(12) - 1, and the bar is
        // dp2px(2) tall, dp2px(34) wide and starts dp2px(55) from the left.
        centerLineRect.top = (height >> 1) + DensityUtils.dp2px(12) - 1;
        centerLineRect.bottom = centerLineRect.top + DensityUtils.dp2px(2);
        centerLineRect.left = DensityUtils.dp2px(55);
        centerLineRect.right = centerLineRect.left + DensityUtils.dp2px(34);
        centerAnim = 3;
        reversal = !reversal;
    }

    private ValueAnimator anim;

    public void startAnim(boolean restart) {
        if (anim == null) {
            // The animator goes from 0 to 0 and its value is not read here; only its per-frame
            // update callbacks matter.
            anim = ValueAnimator.ofInt(0, 0);
            anim.setDuration(86400000L);
            anim.addUpdateListener(valueAnimator -> {
                // With a width of 500 the limit is 300 px. The center bar advances until its right
                // edge reaches 300, then everything restarts. A pair that reaches the limit first
                // stays there until that restart.
                if (centerLineRect.right < width * .6) {
                    centerLineRect.left += centerAnim;
                    centerLineRect.right += centerAnim;
                } else {
                    initCenterLineRect();
                    initTopLineRect();
                    initBottomLineRect();
                }
                if (topLineRectR.right < width * .6) {
                    topLineRectL.left += topAnim;
                    topLineRectL.right += topAnim;
                    topLineRectR.left += topAnim;
                    topLineRectR.right += topAnim;
                }
                if (bottomLineRectR.right < width * .6) {
                    bottomLineRectL.left += bottomAnim;
                    bottomLineRectL.right += bottomAnim;
                    bottomLineRectR.left += bottomAnim;
                    bottomLineRectR.right += bottomAnim;
                }
                invalidate();
            });
            anim.start();
        } else {
            // A later call stops a running animation and puts the bars back at their start. It
            // starts again only when restart is true.
            if (anim.isRunning()) {
                anim.cancel();
                initCenterLineRect();
                initTopLineRect();
                initBottomLineRect();
            }
            if (restart) {
                anim.start();
            }
        }
    }
}
