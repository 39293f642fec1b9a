// Stands in for StackLayoutManager (com.littlemango.stacklayoutmanager, not served), under the name
// and package its callers use. It lays the items out as a stack of cards, one card per page of
// scrolling (the list's height, or width when horizontal): the top card slides off along the scroll
// orientation while the cards behind it, each itemOffset further along and a little smaller, move
// up. TOP_TO_BOTTOM and LEFT_TO_RIGHT start from the last adapter position. When scrolling stops,
// the stack settles on the nearest card.
package com.vallevel.rbt.baseline.widget.cardswiper;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class StackLayoutManager extends RecyclerView.LayoutManager {

    public enum ScrollOrientation {
        LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM, BOTTOM_TO_TOP
    }

    /**
     * The library takes the number of visible cards from its constructor, but here it is fixed at
     * three. A card three pages deep gets alpha 3 - 3 = 0, and at depth 2.5 its alpha is 0.5.
     */
    private static final int VISIBLE_CARDS = 3;
    private static final float SCALE_STEP = 0.05f;

    private final ScrollOrientation orientation;
    private int itemOffset;
    private int scrollOffset;
    private RecyclerView recyclerView;

    public StackLayoutManager(ScrollOrientation orientation) {
        this.orientation = orientation;
    }

    public void setItemOffset(int itemOffset) {
        this.itemOffset = itemOffset;
        requestLayout();
    }

    public int getFirstVisibleItemPosition() {
        int size = pageSize();
        if (getItemCount() == 0 || size == 0) {
            return 0;
        }
        // Stacks that start from the last position count the card behind the front one (the last card: 0), as the
        // callers compare it (size - index - 1).
        int position = adapterPosition(scrollOffset / size);
        boolean fromLast = orientation == ScrollOrientation.TOP_TO_BOTTOM || orientation == ScrollOrientation.LEFT_TO_RIGHT;
        return fromLast ? Math.max(0, position - 1) : position;
    }

    /**
     * smoothScrollToPosition is not overridden, so it falls back to RecyclerView's default, which
     * only logs an error and does not scroll. The library scrolls to the position smoothly.
     */
    @Override
    public void scrollToPosition(int position) {
        scrollOffset = adapterPosition(position) * pageSize();
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean canScrollVertically() {
        return isVertical();
    }

    @Override
    public boolean canScrollHorizontally() {
        return !isVertical();
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = view;
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = null;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            scrollOffset = 0;
            return;
        }
        scrollOffset = Math.max(0, Math.min(maxScrollOffset(), scrollOffset));
        layoutCards(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public void onScrollStateChanged(int state) {
        int size = pageSize();
        if (state != RecyclerView.SCROLL_STATE_IDLE || recyclerView == null || size == 0) {
            return;
        }
        int into = scrollOffset % size;
        if (into != 0) {
            int delta = into < size / 2 ? -into : size - into;
            recyclerView.smoothScrollBy(isVertical() ? 0 : delta, isVertical() ? delta : 0);
        }
    }

    private boolean isVertical() {
        return orientation == ScrollOrientation.TOP_TO_BOTTOM || orientation == ScrollOrientation.BOTTOM_TO_TOP;
    }

    private int pageSize() {
        return isVertical() ? getHeight() : getWidth();
    }

    private int maxScrollOffset() {
        return Math.max(0, getItemCount() - 1) * pageSize();
    }

    private int adapterPosition(int page) {
        boolean fromLast = orientation == ScrollOrientation.TOP_TO_BOTTOM || orientation == ScrollOrientation.LEFT_TO_RIGHT;
        return fromLast ? getItemCount() - 1 - page : page;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getItemCount() == 0 || pageSize() == 0) {
            return 0;
        }
        int target = Math.max(0, Math.min(maxScrollOffset(), scrollOffset + delta));
        int consumed = target - scrollOffset;
        scrollOffset = target;
        layoutCards(recycler);
        return consumed;
    }

    private void layoutCards(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int size = pageSize();
        if (size == 0) {
            return;
        }
        int page = scrollOffset / size;
        float fraction = (scrollOffset % size) / (float) size;
        int lastPage = Math.min(getItemCount() - 1, page + VISIBLE_CARDS);
        // From the back of the stack to the front, so that the top card is drawn last.
        for (int p = lastPage; p >= page; p--) {
            View card = recycler.getViewForPosition(adapterPosition(p));
            addView(card);
            measureChildWithMargins(card, 0, 0);
            int left = getPaddingLeft();
            int top = getPaddingTop();
            layoutDecoratedWithMargins(card, left, top, left + getDecoratedMeasuredWidth(card), top + getDecoratedMeasuredHeight(card));
            float depth = p - page - fraction;
            float shift;
            float scale;
            float alpha;
            if (depth < 0) {
                shift = -depth * size;
                if (orientation == ScrollOrientation.BOTTOM_TO_TOP || orientation == ScrollOrientation.RIGHT_TO_LEFT) {
                    shift = -shift;
                }
                scale = 1f;
                alpha = 1f;
            } else {
                shift = depth * itemOffset;
                scale = 1f - SCALE_STEP * depth;
                alpha = Math.max(0f, Math.min(1f, VISIBLE_CARDS - depth));
            }
            card.setTranslationX(isVertical() ? 0f : shift);
            card.setTranslationY(isVertical() ? shift : 0f);
            card.setScaleX(scale);
            card.setScaleY(scale);
            card.setAlpha(alpha);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
