/*
 * On every frame of the height animation, writes the animated integer into the shared layout
 * params and sets them on the swipe listener's view again, which shrinks the view step by step.
 */
package app.image.circle;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

public class ResizeUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ViewGroup.LayoutParams layoutParams;

    public final SwipeDismissTouchListener owner;

    public ResizeUpdateListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams layoutParams) {
        this.owner = owner;
        this.layoutParams = layoutParams;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        layoutParams.height = (Integer) valueAnimator.getAnimatedValue();
        owner.view.setLayoutParams(layoutParams);
    }
}
