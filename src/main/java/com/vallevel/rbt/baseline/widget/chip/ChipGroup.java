/*
 * Lays out children in rows from left to right, starting a new row whenever the next child would
 * pass the right edge. onMeasure measures each visible child, counts the rows and stores the
 * tallest child plus its vertical gap in rowHeight. onLayout repeats the same wrapping and steps
 * down by that stored rowHeight, so measuring must run first, as the view system does. Gaps come
 * from chip_gap and reach each child through ChipLayoutParams.
 */
package com.vallevel.rbt.baseline.widget.chip;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.vallevel.rbt.du.R;

public class ChipGroup extends ViewGroup {
    public int rowHeight;
    public int horizontalSpacing;
    public int verticalSpacing;

    public ChipGroup(Context context) {
        super(context);
        initSpacing();
    }

    public ChipGroup(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initSpacing();
    }

    public final void initSpacing() {
        horizontalSpacing = (int) getResources().getDimension(R.dimen.chip_gap);
        verticalSpacing = (int) getResources().getDimension(R.dimen.chip_gap);
    }

    @Override
    public boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // addView converts children added with another params type through generateLayoutParams,
        // which keeps the casts in onMeasure and onLayout from failing.
        return layoutParams instanceof ChipLayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ChipLayoutParams(horizontalSpacing, verticalSpacing);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // The incoming params are discarded, and every child gets the group's gaps.
        return new ChipLayoutParams(horizontalSpacing, verticalSpacing);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        int availableWidth = right - left;
        int x = getPaddingStart();
        int y = getPaddingTop();
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                ChipLayoutParams layoutParams = (ChipLayoutParams) child.getLayoutParams();
                // Wrap to the next row when the chip does not fit
                if (x + childWidth > availableWidth) {
                    x = getPaddingStart();
                    y += rowHeight;
                }
                child.layout(x, y, x + childWidth, childHeight + y);
                // The gap is added after a chip is placed, so it only separates that chip from the
                // next one and is never needed at the end of a row.
                x = childWidth + layoutParams.horizontalSpacing + x;
            }
        }
    }

    @Override
    @SuppressLint("Assert")
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The group always reports the full width it is offered, whatever the mode; only the
        // height shrinks to fit the rows.
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingStart() - getPaddingEnd();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();
        int x = 0;
        int rows = 1;
        // An AT_MOST height limit is passed on to the children; an EXACTLY or UNSPECIFIED height
        // lets each child choose its own.
        int childHeightSpec = View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST
                ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Tallest chip so far plus its vertical spacing; used as the height of every row
        int lineHeight = 0;
        for (int index = 0; index < childCount; index++) {
            View child = getChildAt(index);
            if (child.getVisibility() != View.GONE) {
                ChipLayoutParams layoutParams = (ChipLayoutParams) child.getLayoutParams();
                child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST), childHeightSpec);
                int childWidth = child.getMeasuredWidth();
                lineHeight = Math.max(lineHeight, child.getMeasuredHeight() + layoutParams.verticalSpacing);
                // Example with a content width of 300, chips 120 wide and a gap of 8: x goes 0,
                // 128, 256, and the third chip fails 256 + 120 > 300, so it starts row 2 at x 0
                // and x becomes 128.
                if (x + childWidth > width) {
                    x = 0;
                    rows++;
                }
                x = childWidth + layoutParams.horizontalSpacing + x;
            }
        }
        rowHeight = lineHeight;
        // UNSPECIFIED takes the content height, AT_MOST the smaller of content and limit, and
        // EXACTLY keeps the given height.
        if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.UNSPECIFIED) {
            // With chips 32 high and a gap of 8, lineHeight is 40 and two rows need 80, including
            // the gap below the last row.
            height = rows * lineHeight;
        } else if (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
            int contentHeight = rows * lineHeight;
            if (contentHeight < height) {
                height = contentHeight;
            }
        }
        setMeasuredDimension(width + getPaddingStart() + getPaddingEnd(), height + getPaddingTop() + getPaddingBottom());
    }

    public static class ChipLayoutParams extends ViewGroup.LayoutParams {
        public final int horizontalSpacing;
        public final int verticalSpacing;

        public ChipLayoutParams(int horizontalSpacing, int verticalSpacing) {
            // The width and height passed to the base class are never read here; children are
            // measured with specs built in onMeasure.
            super(0, 0);
            this.horizontalSpacing = horizontalSpacing;
            this.verticalSpacing = verticalSpacing;
        }
    }
}
