/*
 * Finishes a swipe dismissal when the height collapse ends. It removes the activity's widget view
 * through its viewManager, finishes the activity, then restores the swiped view's opacity, offset
 * and pre-collapse height.
 */
package app.image.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.vallevel.rbt.baseline.activities.TallaVelToCopyWidgetActivity;

public class SwipeEndAnimatorListener extends AnimatorListenerAdapter {
    public final ViewGroup.LayoutParams layoutParams;

    public final int targetHeight;

    public final SwipeDismissTouchListener owner;

    public SwipeEndAnimatorListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams layoutParams, int targetHeight) {
        this.owner = owner;
        this.layoutParams = layoutParams;
        this.targetHeight = targetHeight;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // owner.callback must be a WidgetDismissCallback, or this cast throws ClassCastException.
        TallaVelToCopyWidgetActivity activity = ((TallaVelToCopyWidgetActivity.WidgetDismissCallback) owner.callback).getActivity();
        activity.viewManager.removeView(activity.widgetView);
        activity.finish();
        // Resetting alpha, translation and height returns the view to how it looked before the
        // gesture.
        owner.view.setAlpha(1.0f);
        owner.view.setTranslationX(0.0f);
        layoutParams.height = targetHeight;
        owner.view.setLayoutParams(layoutParams);
    }
}
