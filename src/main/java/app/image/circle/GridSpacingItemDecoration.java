/*
 * Grid RecyclerView decoration whose per-column offsets make every gap between adjacent columns
 * exactly spacing wide, with zero offset at the outer edges.
 */
package app.image.circle;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public int spanCount;
    public int spacing;

    public GridSpacingItemDecoration(int spanCount, int spacing) {
        this.spanCount = spanCount;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column = position % spanCount; // item column

        // With 3 columns and spacing 30, the left/right offsets are 0/20, 10/10 and 20/0, so each
        // gap is 30.
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;

        // Rows after the first get 0.75 × spacing, truncated, above and below.
        if (position >= spanCount) {
            outRect.top = (int) (spacing * 0.75); // item top
            outRect.bottom = (int) (spacing * 0.75); // item bottom
        }
    }
}
