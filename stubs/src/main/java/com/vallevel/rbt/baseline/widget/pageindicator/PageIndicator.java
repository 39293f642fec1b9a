// Stands in for ScrollingPagerIndicator (ru.tinkoff.scrollingpagerindicator, not served), under the
// name and package its callers use. It draws one dot per page of the attached ViewPager, the
// current page's dot larger and darker, at most visibleDotCount dots in a window that follows the
// current page. Looped: the pager's first and last pages are copies for wrapping around, so they
// are not counted and show as the dots of the pages they copy.
package com.vallevel.rbt.baseline.widget.pageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class PageIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dotSize;
    private final float selectedDotSize;
    private final float spacing;
    private final int dotColor = 0xFFDADADA;
    private final int selectedDotColor = 0xFF8C8C8C;

    private int visibleDotCount = 5;
    private boolean looped;
    private ViewPager pager;
    private PagerAdapter adapter;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        // Only a page selection triggers a redraw. The library also follows onPageScrolled, so its
        // dots move with the swipe instead of jumping when the page changes.
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public PageIndicator(Context context) {
        this(context, null);
    }

    public PageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * attrs are only passed to View, and sizes and colours stay fixed. The library reads its dot
     * size, spacing and colours from XML attributes.
     */
    public PageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        dotSize = 6 * density;
        selectedDotSize = 8 * density;
        spacing = 8 * density;
    }

    public void attachToPager(ViewPager pager) {
        if (this.pager != null) {
            this.pager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.pager = pager;
        adapter = pager.getAdapter();
        pager.addOnPageChangeListener(pageListener);
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        requestLayout();
        invalidate();
    }

    public void setLooped(boolean looped) {
        this.looped = looped;
        requestLayout();
        invalidate();
    }

    public void setVisibleDotCount(int visibleDotCount) {
        // Any count is accepted here, even or zero, while the library rejects an even
        // visibleDotCount with an IllegalArgumentException.
        this.visibleDotCount = visibleDotCount;
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        if (adapter == null) {
            return 0;
        }
        int count = adapter.getCount();
        return looped && count > 2 ? count - 2 : count;
    }

    private int getCurrentPage() {
        int count = getPageCount();
        if (pager == null || count == 0) {
            return 0;
        }
        int position = pager.getCurrentItem();
        if (looped && adapter.getCount() > 2) {
            position = position - 1;
        }
        return (position % count + count) % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int dots = Math.min(getPageCount(), visibleDotCount);
        int width = (int) Math.ceil(Math.max(0, dots - 1) * (dotSize + spacing) + selectedDotSize) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(selectedDotSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getPageCount();
        // A single page needs no indicator.
        if (count < 2) {
            return;
        }
        int current = getCurrentPage();
        int dots = Math.min(count, visibleDotCount);
        int first = Math.max(0, Math.min(current - dots / 2, count - dots));
        float step = dotSize + spacing;
        float rowWidth = (dots - 1) * step;
        float x = (getWidth() - rowWidth) / 2f;
        float y = getHeight() / 2f;
        for (int page = first; page < first + dots; page++) {
            boolean selected = page == current;
            paint.setColor(selected ? selectedDotColor : dotColor);
            canvas.drawCircle(x, y, (selected ? selectedDotSize : dotSize) / 2f, paint);
            x += step;
        }
    }
}
