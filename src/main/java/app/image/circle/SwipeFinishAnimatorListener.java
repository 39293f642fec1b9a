/*
 * Does the same teardown as the swipe end listener, for the collapse started by a plain release.
 * It removes the widget view, finishes the activity, and restores the view's opacity, offset and
 * height.
 */
package app.image.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.ViewGroup;

import com.vallevel.rbt.baseline.activities.TallaVelToCopyWidgetActivity;

public class SwipeFinishAnimatorListener extends AnimatorListenerAdapter {
    public final ViewGroup.LayoutParams layoutParams;

    public final int targetHeight;

    public final SwipeDismissTouchListener owner;

    public SwipeFinishAnimatorListener(SwipeDismissTouchListener owner, ViewGroup.LayoutParams layoutParams, int targetHeight) {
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
        owner.view.setAlpha(1.0f);
        owner.view.setTranslationX(0.0f);
        // targetHeight is the height captured before the collapse began.
        layoutParams.height = targetHeight;
        owner.view.setLayoutParams(layoutParams);
    }
}
