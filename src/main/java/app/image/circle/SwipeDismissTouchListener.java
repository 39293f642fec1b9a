/*
 * Drives swipe-to-dismiss on one view. A down event records the start point, and moves past the
 * slop translate and fade the view. The up event either slides the view out, springs it back, or
 * slides it out to the left on a plain release. A slide-out is followed by a ValueAnimator that
 * shrinks the view's height to 1 px. That collapse uses the resize and end-listener classes in
 * this package, which read this listener's view and callback fields.
 */
package app.image.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.vallevel.rbt.baseline.activities.TallaVelToCopyWidgetActivity;

/**
 * A {@link View.OnTouchListener} that lets a view be swiped sideways and dismissed.
 * When the view is released without a swipe or fling it is dismissed to the left.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {
    // Cached ViewConfiguration and system-wide constant values
    public int touchSlop;

    /**
     * Sixteen times the system minimum fling speed, in pixels per second, so only a fast flick
     * counts as a fling.
     */
    public int minFlingVelocity;

    public int maxFlingVelocity;

    /**
     * Platform short animation time in ms, shared by every slide, spring-back and height collapse.
     */
    public long animationDuration;

    public View view;

    public DismissCallback callback;

    public int viewWidth = 1; // 1 and not 0 to prevent dividing by zero

    // Fixed properties
    public Object token;

    /**
     * Horizontal drag of the last swiping move; it is added to each incoming event's x and reset
     * to 0 when a gesture ends.
     */
    public float dragDistance;

    public VelocityTracker velocityTracker;

    /**
     * Touch slop signed by drag direction and subtracted from the translation, so the view does
     * not jump by the slop when a swipe starts.
     */
    public int swipeSlop;

    /**
     * Becomes true once a move passes the slop mostly sideways, and is cleared at the end of each
     * gesture.
     */
    public boolean isSwiping;

    // Transient state
    public float startX;

    /**
     * Raw screen coordinates of the down event; every deltaX and deltaY is measured from them.
     */
    public float startY;

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view.
     *
     * @param callback The callback notified when the view is touched and when it has been dismissed.
     */
    public SwipeDismissTouchListener(View view, Object token, DismissCallback callback) {
        // Reads the touch and fling thresholds once from the view's context.
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationDuration = view.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.view = view;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent motionEvent) {
        // Offsets the event's x by the drag recorded on the previous move before any handling
        // below.
        motionEvent.offsetLocation(dragDistance, 0);

        // Read lazily because the view may have no width yet when the listener is built; it is
        // re-read until it reaches at least 2.
        if (viewWidth < 2) {
            viewWidth = this.view.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                startX = motionEvent.getRawX();
                startY = motionEvent.getRawY();

                // notify the callback that a touch started
                callback.onTouchStarted(token);

                // A non-null tracker marks a gesture as started here; up, cancel and move do
                // nothing without one.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(motionEvent);
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - startX;
                velocityTracker.addMovement(motionEvent);
                // Computes the velocity in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                boolean dismissWithoutSwipe = false;
                // Long swipe: the view width is halved with integer division; with width 600,
                // deltaX -350 dismisses left and deltaX 250 does not.
                if (Math.abs(deltaX) > viewWidth / 2 && isSwiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }
                else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity && absVelocityY < absVelocityX && absVelocityY < absVelocityX && isSwiping) {
                    // dismiss only if flinging in the same direction as dragging
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // Fling branch: the speed lies within the range, is more horizontal than
                    // vertical, and a swipe has started. If the fling opposes the drag, dismiss
                    // stays false and the release springs back.
                    dismissRight = velocityTracker.getXVelocity() > 0;
                }
                else {
                    // a release that is neither a long swipe nor a fling
                    dismissWithoutSwipe = true;
                }

                // Branch order matters. A swipe that is neither long nor a fling also sets
                // dismissWithoutSwipe, but the isSwiping branch runs first and springs back. Only
                // a release with no swipe reaches the third branch.
                if (dismiss) {
                    // dismiss
                    view.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // collapse the view's height, then notify the callback
                            ViewGroup.LayoutParams lp = view.getLayoutParams();
                            // The height before the collapse is kept so that the end listener can
                            // restore it.
                            int originalHeight = view.getHeight();
                            ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);
                            animator.addListener(new SwipeEndAnimatorListener(SwipeDismissTouchListener.this, lp, originalHeight));
                            animator.addUpdateListener(new ResizeUpdateListener(SwipeDismissTouchListener.this, lp));
                            animator.start();
                        }
                    });

                }
                else if (isSwiping) {
                    // cancel
                    view.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(null);
                }
                else if (dismissWithoutSwipe) {
                    // dismiss to the left
                    view.animate().translationX(dismissRight ? viewWidth : -viewWidth).alpha(0).setDuration(animationDuration).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // collapse the view's height, then notify the callback
                            ViewGroup.LayoutParams lp = view.getLayoutParams();
                            int originalHeight = view.getHeight();
                            ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationDuration);
                            animator.addListener(new SwipeFinishAnimatorListener(SwipeDismissTouchListener.this, lp, originalHeight));
                            animator.addUpdateListener(new FinishResizeUpdateListener(SwipeDismissTouchListener.this, lp));
                            animator.start();
                        }
                    });
                }

                // Recycles the tracker once and clears the gesture state so the next down starts
                // fresh.
                velocityTracker.recycle();
                velocityTracker = null;
                dragDistance = 0;
                startX = 0;
                startY = 0;
                isSwiping = false;
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }

                // A cancelled gesture always springs the view back to rest, fully opaque.
                view.animate().translationX(0).alpha(1).setDuration(animationDuration).setListener(null);
                velocityTracker.recycle();
                velocityTracker = null;
                dragDistance = 0;
                startX = 0;
                startY = 0;
                isSwiping = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null) {
                    break;
                }

                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - startX;
                float deltaY = motionEvent.getRawY() - startY;
                // A swipe starts when horizontal travel exceeds the slop and vertical travel is
                // under half of it: with slop 24, dx 30 and dy 10 start a swipe, but dx 30 and dy
                // 20 do not.
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    isSwiping = true;
                    swipeSlop = deltaX > 0 ? touchSlop : -touchSlop;

                    // cancel the view's own touch handling
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // Sends the view a copy of this event marked as cancel, with the pointer index
                    // packed in, so its own press handling stops.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    view.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }

                if (isSwiping) {
                    dragDistance = deltaX;
                    // Example: dx 100 with swipeSlop 24 puts the view 76 px right.
                    view.setTranslationX(deltaX - swipeSlop);
                    // Fades linearly and clamps to 0..1: with width 600, dx 150 gives 0.5 and dx
                    // 300 or more gives 0.
                    view.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Swiping moves are consumed. All other events return false so the view still
                    // receives them.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Receiver of touch and dismiss events.
     */
    public interface DismissCallback {
        /**
         * Called on each down event with the token given to the constructor; its result is
         * ignored.
         */
        boolean onTouchStarted(Object token);
    }
}
