/*
 * Copies each frame of an integer height animation into the shared layout params and sets them on
 * the swipe listener's view again, so the view is laid out at the new height.
 */
package app.image.circle;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class FinishResizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.LayoutParams layoutParams;

    public final SwipeDismissTouchListener owner;

    public FinishResizeUpdateListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams layoutParams) {
        this.owner = owner;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        owner.view.setLayoutParams(layoutParams);
    }
}
