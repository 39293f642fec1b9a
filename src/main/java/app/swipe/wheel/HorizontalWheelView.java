/*
 * Draws a row of time ticks, one per second from startValue to maxValue, spaced interval pixels
 * apart and inset by marginSide. Every fifth tick is taller and carries an mm:ss label. setScale
 * should run before drawing: it sets the spacing, sizes the label font from it and measures the
 * label height used for vertical centring.
 */
package app.swipe.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.View;

import com.vallevel.rbt.du.R;

/**
 * This custom view is used as horizontal wheel view that will display small
 * horizontal tick lines indicating time lengths and time in format in
 * horizontal view
 */

public class HorizontalWheelView extends View {
    /**
     * start value of part range in seconds
     */
    public float startValue;

    /**
     * max value of part range in seconds
     */
    public float maxValue;

    /**
     * horizontal spacing between two ticks
     */
    public float interval;

    /**
     * Context
     */
    public Context context;

    /**
     * measured height for view
     */
    public int measuredHeight;

    /**
     * small line paint
     */
    public Paint smallLinePaint;

    /**
     * big line paint
     */
    public Paint bigLinePaint;

    /**
     * Side margin
     */
    public float marginSide;

    /**
     * height of small line
     */
    public float smallLineHeight;

    /**
     * height of big line
     */
    public float bigLineHeight;

    /**
     * vertical margin between line and text
     */
    public float textLineMargin;

    /**
     * Label paint; its text size, and the textHeight field, are set only by setScale.
     */
    public TextPaint textPaint;

    /**
     * Constructing Horizontal Wheel View
     */
    public HorizontalWheelView(Context context) {
        super(context);
        startValue = 0f;
        maxValue = 100f;
        measuredHeight = 0;

        this.context = context;

        marginSide = 0f;
        smallLineHeight = 0f;
        bigLineHeight = 0f;
        textLineMargin = 0f;

        smallLinePaint = new Paint();
        smallLinePaint.setColor(getResources().getColor(R.color.wheel_small_line_color));
        smallLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.horizontal_weel_small_line_width));
        smallLinePaint.setAntiAlias(true);
        smallLinePaint.setStyle(Paint.Style.STROKE);

        bigLinePaint = new Paint();
        bigLinePaint.setColor(getResources().getColor(R.color.wheel_big_line_color));
        bigLinePaint.setStrokeWidth(getResources().getDimension(R.dimen.horizontal_weel_big_line_width));
        bigLinePaint.setAntiAlias(true);
        bigLinePaint.setStyle(Paint.Style.STROKE);

        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(getResources().getColor(R.color.wheel_big_line_color));
        textPaint.setTextAlign(Paint.Align.CENTER);

        marginSide = getResources().getDimension(R.dimen.horizontal_weel_margin_side);
        smallLineHeight = getResources().getDimension(R.dimen.horizontal_weel_small_line_height);
        bigLineHeight = getResources().getDimension(R.dimen.horizontal_weel_big_line_height);
        textLineMargin = getResources().getDimension(R.dimen.horizontal_weel_text_line_margin);
    }

    /**
     * @param startValue Start time value of wheel view
     * @param maxValue   MAx time value of wheel view
     */
    public void setVisibleRange(float startValue, float maxValue) {
        // Takes effect on the next draw; nothing here redraws the view.
        this.startValue = startValue;
        this.maxValue = maxValue;
    }

    public float getInterval() {
        return interval;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();
        int i;
        float lineStartY, lineEndY;
        int displayValue;
        int displayValueMinutes;
        int displayValueSeconds;
        String text;

        float intrvl = interval;

        // Centres the tall tick, the gap and the label as one block: with height 100,
        // bigLineHeight 20, textLineMargin 4 and textHeight 16, ticks start at y 50 - 20 = 30.
        lineStartY = measuredHeight / 2 - (bigLineHeight + textLineMargin + textHeight) / 2;

        // Tick i stands for second startValue + i, and the bound is inclusive: a range of 0 to 100
        // draws 101 ticks at x = i * interval + marginSide.
        for (i = 0; i < maxValue - startValue + 1; i++) {
            // i counts from the left edge, so labels fall on startValue, startValue + 5 and so on.
            if (i % 5 == 0) {
                lineEndY = lineStartY + bigLineHeight;
                canvas.drawLine(i * intrvl + marginSide, lineStartY, i * intrvl + marginSide, lineEndY, bigLinePaint);

                // time: 00:00
                text = "";
                // Formats whole seconds as padded minutes and seconds: 75 gives 01:15 and 5 gives
                // 00:05. A fractional startValue is truncated.
                displayValue = (int) (i + startValue);
                displayValueMinutes = displayValue / 60;
                displayValueSeconds = displayValue % 60;
                text += (displayValueMinutes < 10 ? "0" + Integer.toString(displayValueMinutes) : Integer.toString(displayValueMinutes));
                text += ":";
                text += (displayValueSeconds < 10 ? "0" + Integer.toString(displayValueSeconds) : Integer.toString(displayValueSeconds));
                // The label is centred on the tick, with its baseline textLineMargin + textHeight
                // below the tick end.
                canvas.drawText(text, i * intrvl + marginSide, lineEndY + textLineMargin + textHeight, textPaint);
            }
            else {
                lineEndY = lineStartY + smallLineHeight;
                canvas.drawLine(i * intrvl + marginSide, lineStartY, i * intrvl + marginSide, lineEndY, smallLinePaint);
            }
        }
    }

    /**
     * Height of the 00:00 bounds at the current label size; it is zero until setScale runs.
     */
    public float textHeight;

    public void setScale(float scale, int weelMode) {
        // The scale is the pixel gap between neighbouring seconds.
        interval = scale;

        Rect textBounds = new Rect();
        // 12 dp converted to pixels and rounded, as a reference size for measuring 00:00.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density + 0.5f);
        textPaint.getTextBounds("00:00", 0, 5, textBounds);
        // Mode 2 uses factor 0.5; every other mode uses 2.
        float mul = weelMode == 2 ? 0.5f : 2;
        float targetWidth = (12 * context.getResources().getDisplayMetrics().density + 0.5f) * mul * scale;
        // Example: density 2 gives 24.5 px. If 00:00 measures 60 px wide at that size, scale 10
        // outside mode 2 gives targetWidth 490 and a text size of about 8.2.
        float textSize = targetWidth / textBounds.width();

        textPaint.setTextSize(textSize);
        textPaint.getTextBounds("00:00", 0, 5, textBounds);
        // Re-measures at the final size so the centring in onDraw uses the real label height.
        textHeight = textBounds.height();
    }
}
