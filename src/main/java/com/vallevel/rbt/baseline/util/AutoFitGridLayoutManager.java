package com.vallevel.rbt.baseline.util;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose span count is the available space divided by minColumnWidth.
 */
public class AutoFitGridLayoutManager extends GridLayoutManager
{
    public int minColumnWidth;
    public boolean needsRecalculation;

    @Override
    public void c(RecyclerView.u recycler, RecyclerView.z state)
    {
        // Don't recalculate if unnecessary
        if (needsRecalculation && minColumnWidth > 0)
        {
            int totalSpace;

            // Orientation 1 is vertical
            if (X() == 1)
            {
                totalSpace = u() - q() - p();
            }
            else
            {
                totalSpace = h() - s() - n();
            }

            // Always at least one span. A 1000px space with 300px columns gives 3, and a 200px
            // space gives 1.
            int spanCount = Math.max(1, totalSpace / minColumnWidth);
            n(spanCount);

            // Prevent unnecessary recalculations
            needsRecalculation = false;
        }

        // The normal layout runs on every pass, after any span change.
        super.c(recycler, state);
    }

    protected AutoFitGridLayoutManager()
    {
        super(null, 0);
    }
}
