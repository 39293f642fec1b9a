/*
 * onMeasure turns any height that isn't exact into an exact one of width times ratio, then lets
 * LinearLayout measure its children against it.
 */
package com.vallevel.rbt.baseline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose height, unless fixed, follows its width by ratio (square by default).
 */
public class AspectRatioLinearLayout extends LinearLayout {

    public float ratio = 1f;

    public AspectRatioLinearLayout(Context context) {
        super(context);
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An exact height is kept, and an unspecified width has no usable size to scale.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 300 with ratio 0.5 gives height 150; the cast drops any fraction.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width * ratio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
