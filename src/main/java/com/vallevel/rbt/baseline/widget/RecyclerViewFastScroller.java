/*
 * Places a handle, and an optional bubble, over a strip beside a RecyclerView. The handle mirrors
 * the list in two directions. The scroll listener moves the handle to match the list's scroll
 * offset. Dragging the handle scrolls the list in proportion to the touch height.
 * handle.isSelected() marks a drag in progress, which stops the scroll listener and the hide from
 * acting. After each scroll or drag, hideRunnable is posted HIDE_DELAY ms later to slide the
 * handle out. setViews must be called before the handle does anything.
 */
package com.vallevel.rbt.baseline.widget;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.preview.ScrollerHideListener;

/**
 * A draggable handle beside a RecyclerView, with a bubble showing the section (for example the
 * first letter) of the row under it. The handle fades out a while after scrolling stops.
 */
public class RecyclerViewFastScroller extends LinearLayout {

    public interface SectionNameProvider {
        String getSectionName(int position);
    }

    /**
     * Milliseconds between the last movement and the start of the slide-out.
     */
    private static final int HIDE_DELAY = 1000;

    public TextView bubble;
    public View handle;
    public RecyclerView recyclerView;
    /**
     * The view height from onSizeChanged. It stays 0 until layout, which makes scrollToPosition do
     * nothing.
     */
    public int height;
    public AnimatorSet currentAnimator;

    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
            // Skipped while dragging, so list updates do not fight the finger.
            if (handle == null || handle.isSelected()) {
                return;
            }
            int offset = view.computeVerticalScrollOffset();
            int range = view.computeVerticalScrollRange() - view.computeVerticalScrollExtent();
            // Calls without movement or with nothing to scroll do not reveal the handle. For
            // example, height 1000, offset 600 and range 3000 place the handle centre at 200.
            if (range > 0 && (dx != 0 || dy != 0)) {
                showHandle();
                setPosition(height * offset / (float) range);
                scheduleHide();
            }
        }
    };

    /**
     * One Runnable instance, so removeCallbacks can cancel an earlier post.
     */
    public final Runnable hideRunnable = this::hideHandle;

    public RecyclerViewFastScroller(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    public RecyclerViewFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
    }

    /**
     * Inflates the scroller's own layout holding the bubble and the handle.
     */
    public void setViews(int layoutId, int bubbleId, int handleId) {
        LayoutInflater.from(getContext()).inflate(layoutId, this, true);
        bubble = findViewById(bubbleId);
        if (bubble != null) {
            bubble.setVisibility(INVISIBLE);
        }
        handle = findViewById(handleId);
        // The handle id must resolve because the handle is used unguarded. The bubble is optional.
        handle.setVisibility(INVISIBLE);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // Unregisters from the previous list so only one list drives the handle.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
    }

    @Override
    public boolean onTouchEvent(@NonNull MotionEvent event) {
        if (handle == null || recyclerView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch left of the handle's padded edge returns false, so it is not consumed by
                // this strip.
                if (event.getX() < handle.getX() - handle.getPaddingStart()) {
                    return false;
                }
                removeCallbacks(hideRunnable);
                if (currentAnimator != null) {
                    currentAnimator.cancel();
                }
                showHandle();
                handle.setSelected(true);
                if (bubble != null) {
                    bubble.setVisibility(VISIBLE);
                }
                // fall through: the touch point already moves the list
            case MotionEvent.ACTION_MOVE:
                // The handle follows the finger and the list jumps to the matching row.
                setPosition(event.getY());
                scrollToPosition(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handle.setSelected(false);
                if (bubble != null) {
                    bubble.setVisibility(INVISIBLE);
                }
                // Ending the drag clears the selected flag first, so the scheduled hide is allowed
                // to run.
                scheduleHide();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public final void scrollToPosition(float y) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0 || height == 0) {
            return;
        }
        int count = adapter.getItemCount();
        float proportion = Math.max(0f, Math.min(1f, y / height));
        // Maps height to item index and clamps it. For example, 50 items, height 1000 and y 730
        // give 0.73 × 50 = 36.5 → 36. y 1000 gives 50 → 49, and a negative y gives 0.
        int position = Math.max(0, Math.min(count - 1, (int) (proportion * count)));
        recyclerView.scrollToPosition(position);
        if (bubble != null && adapter instanceof SectionNameProvider) {
            String section = ((SectionNameProvider) adapter).getSectionName(position);
            bubble.setText(section);
            // A null section hides the bubble.
            bubble.setVisibility(section == null ? INVISIBLE : VISIBLE);
        }
    }

    public final void setPosition(float y) {
        int handleHeight = handle.getHeight();
        // Centres the handle on y within 0..height − handleHeight. For example, height 1000 and
        // handle height 80: y 20 → 0, y 990 → 920.
        handle.setY(Math.max(0, Math.min(height - handleHeight, y - handleHeight / 2f)));
        if (bubble != null) {
            int bubbleHeight = bubble.getHeight();
            // The bubble's bottom sits at y, but it is kept at least half a handle height above
            // the bottom edge.
            bubble.setY(Math.max(0, Math.min(height - bubbleHeight - handleHeight / 2f, y - bubbleHeight)));
        }
    }

    public final void showHandle() {
        removeCallbacks(hideRunnable);
        if (currentAnimator != null) {
            currentAnimator.cancel();
        }
        // Undoes the offset left by a slide-out, because the hide animation moves the handle right
        // by its width.
        handle.setTranslationX(0);
        handle.setVisibility(VISIBLE);
    }

    public final void scheduleHide() {
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, HIDE_DELAY);
    }

    public final void hideHandle() {
        // Never hides during a drag. The hide is rescheduled when the touch ends.
        if (handle == null || handle.isSelected()) {
            return;
        }
        currentAnimator = new AnimatorSet();
        handle.setPivotX(handle.getWidth());
        handle.setPivotY(handle.getHeight());
        currentAnimator.playTogether(ObjectAnimator.ofFloat(handle, View.TRANSLATION_X, 0, handle.getWidth()));
        currentAnimator.setDuration(300);
        currentAnimator.addListener(new ScrollerHideListener(this));
        currentAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (recyclerView != null) {
            // Removes before adding so the listener is not registered twice.
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending hide and unregisters, so the list no longer updates a detached view.
        // Reattaching registers the listener again.
        removeCallbacks(hideRunnable);
        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }
    }
}
