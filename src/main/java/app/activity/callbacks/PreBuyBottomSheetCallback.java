/*
 * Ties the pre-buy screen's recommendation panel to the position of a bottom sheet. When the sheet
 * settles fully expanded or collapsed, any running audio preview is paused, and collapsing also
 * hides the recommendation layer. While the sheet is dragged, the layer's opacity follows the
 * slide offset and the title colour blends between the collapsed and expanded colours given to the
 * constructor.
 */
package app.activity.callbacks;

import android.animation.ArgbEvaluator;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;

/**
 * Bottom sheet callback for preview card expansion changes
 */
public class PreBuyBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
    public final PreBuyActivity activity;
    /**
     * These are ARGB colour integers, not resource ids, because they go straight into
     * ArgbEvaluator.
     */
    public final int collapsedColor;
    public final int expandedColor;

    public PreBuyBottomSheetCallback(PreBuyActivity activity, int collapsedColor, int expandedColor) {
        this.activity = activity;
        this.collapsedColor = collapsedColor;
        this.expandedColor = expandedColor;
    }

    @Override
    public void onStateChanged(View sheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_EXPANDED || newState == BottomSheetBehavior.STATE_COLLAPSED) {
            if (activity.preBuyAudioFragment != null) {
                activity.preBuyAudioFragment.pausePreview();
            }
        }
        // Only STATE_COLLAPSED hides the layer. Dragging, settling and expanded states all leave
        // it visible, so the fading done in onSlide can be seen.
        activity.recommendationLayer.setVisibility(newState == BottomSheetBehavior.STATE_COLLAPSED ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onSlide(View view, float slideOffset) {
        // Between collapsed and expanded the offset runs from 0 to 1. At 0.5 the layer is at half
        // opacity and the title colour is halfway between the two colours, channel by channel.
        activity.recommendationLayer.setAlpha(slideOffset);
        int currentColor = (Integer) new ArgbEvaluator().evaluate(
                slideOffset,
                collapsedColor,
                expandedColor
        );
        activity.recommendationTitle.setTextColor(currentColor);
    }
}
