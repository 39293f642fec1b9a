/*
 * Hides the fast scroller's handle when its animation finishes or is cancelled, and clears the
 * scroller's reference to the running animator so a new one can be started.
 */
package app.ui.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.vallevel.rbt.baseline.widget.RecyclerViewFastScroller;

public class ScrollerHideListener extends AnimatorListenerAdapter {

    public final RecyclerViewFastScroller scroller;

    public ScrollerHideListener(RecyclerViewFastScroller scroller) {
        this.scroller = scroller;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        // Android animators also call onAnimationEnd after a cancel, so this work can run twice;
        // repeating it has no extra effect.
        scroller.handle.setVisibility(View.INVISIBLE);
        scroller.currentAnimator = null;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        scroller.handle.setVisibility(View.INVISIBLE);
        scroller.currentAnimator = null;
    }
}
