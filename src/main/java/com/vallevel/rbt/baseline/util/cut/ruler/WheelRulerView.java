package com.vallevel.rbt.baseline.util.cut.ruler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

/**
 * The cut screen's time ruler: one line per second of the track in a horizontal scroll view, with
 * the cut window (30 s, or 3 s in mode 2) spanning the visible width. Its scroll offset in lines
 * is the cut's start in seconds. The listener hears when the user has scrolled it.
 */
public class WheelRulerView extends FrameLayout {

    public interface RulerListener {
        void onRulerScrolled(WheelRulerView ruler);
    }

    public HorizontalScrollView scrollView;
    public RulerLines lines;
    public RulerListener listener;
    public int seconds;
    public int windowSeconds = 30;
    public float lineInterval = 1f;

    public WheelRulerView(Context context) {
        super(context);
        init(context);
    }

    public WheelRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WheelRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void init(Context context) {
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        lines = new RulerLines(context);
        scrollView.addView(lines, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.setOnTouchListener((v, event) -> {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                notifyWhenSettled(scrollView.getScrollX());
            }
            return false;
        });
    }

    /**
     * Waits for a fling to stop before reporting the final position.
     */
    public final void notifyWhenSettled(final int lastScrollX) {
        postDelayed(() -> {
            int scrollX = scrollView.getScrollX();
            if (scrollX != lastScrollX) {
                notifyWhenSettled(scrollX);
            } else if (listener != null) {
                listener.onRulerScrolled(this);
            }
        }, 100);
    }

    /**
     * Lays out a ruler for a track of the given length; mode 2 is the 3-second cut, any other the
     * 30-second cut.
     */
    public void setup(int seconds, int mode) {
        this.seconds = seconds;
        this.windowSeconds = mode == 2 ? 3 : 30;
        requestLayout();
        lines.requestLayout();
        scrollView.scrollTo(0, 0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            lineInterval = w / (float) windowSeconds;
            lines.requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (width > 0) {
            lineInterval = width / (float) windowSeconds;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public float getLineInterval() {
        return lineInterval;
    }

    public HorizontalScrollView getScrollView() {
        return scrollView;
    }

    public void setOnScrollViewTouch(RulerListener listener) {
        this.listener = listener;
    }

    /**
     * The lines themselves: a long line every 10 s, a middle one every 5 s, a short one otherwise.
     */
    public class RulerLines extends View {

        public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public RulerLines(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = (int) Math.ceil(Math.max(seconds, windowSeconds) * lineInterval);
            setMeasuredDimension(width, getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float height = getHeight();
            for (int second = 0; second <= seconds; second++) {
                float x = second * lineInterval;
                float length = second % 10 == 0 ? height : second % 5 == 0 ? height * 0.6f : height * 0.3f;
                canvas.drawLine(x, height - length, x, height, paint);
            }
        }
    }
}
