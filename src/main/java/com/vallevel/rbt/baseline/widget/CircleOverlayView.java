/*
 * Draws a translucent black layer over the whole view and erases a transparent circle around a
 * target rectangle given in screen coordinates. setOverlayBounds stores the rectangle and redraws.
 * onDraw converts the rectangle to the view's own coordinates before cutting the circle.
 */
package com.vallevel.rbt.baseline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

/**
 * The dimmed coach-mark backdrop with a clear circle around the view being explained.
 */
public class CircleOverlayView extends View {

    public final Paint overlayPaint = new Paint();
    public final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int screenWidth, screenHeight;
    /**
     * Target bounds in screen pixels; if right <= left or bottom <= top, onDraw draws only the dim
     * layer.
     */
    public int left, top, right, bottom;

    public CircleOverlayView(Context context) {
        super(context);
        init();
    }

    public CircleOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // A software layer gives the view its own bitmap, so the CLEAR paint erases this view's
        // dim pixels to transparent.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        overlayPaint.setColor(Color.parseColor("#B3000000"));
        holePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /**
     * The target's bounds in screen coordinates; the circle is drawn around them.
     */
    public void setOverlayBounds(int screenWidth, int screenHeight, int left, int top, int right, int bottom) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(0, 0, getWidth(), getHeight(), overlayPaint);
        if (right > left && bottom > top) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            // The centre is moved from screen to view coordinates. For example, bounds 100..300 by
            // 500..600 with the view at screen (0, 80) give cx 200, cy 470 and radius max(200,
            // 100) / 2 = 100, so the corners of a non-square target fall outside the circle.
            float cx = (left + right) / 2f - location[0];
            float cy = (top + bottom) / 2f - location[1];
            float radius = Math.max(right - left, bottom - top) / 2f;
            canvas.drawCircle(cx, cy, radius, holePaint);
        }
    }
}
