/*
 * A grid layout manager that picks its span count from the available space. On the next layout
 * after needsRecalculation is set, the width (vertical) or height (horizontal) minus padding is
 * divided by minColumnWidth, with a minimum of one span. For example, 1080 px minus 40 px of
 * padding with minColumnWidth 250 gives 4 spans.
 */
package com.vallevel.rbt.baseline.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class AutoFitGridLayoutManager extends GridLayoutManager
{
    public int minColumnWidth;
    public boolean needsRecalculation;

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state)
    {
        // Don't recalculate if unnecessary
        if (needsRecalculation && minColumnWidth > 0)
        {
            int totalSpace;

            // Orientation 1 is vertical
            if (getOrientation() == 1)
            {
                totalSpace = getWidth() - getPaddingRight() - getPaddingLeft();
            }
            else
            {
                totalSpace = getHeight() - getPaddingTop() - getPaddingBottom();
            }

            int spanCount = Math.max(1, totalSpace / minColumnWidth);
            setSpanCount(spanCount);

            // Prevent unnecessary recalculations
            needsRecalculation = false;
        }

        // Layout always goes on with the current span count, whether or not it was just
        // recomputed.
        super.onLayoutChildren(recycler, state);
    }

    protected AutoFitGridLayoutManager()
    {
        super(null, 1);
    }
}
