/*
 * Horizontal scroll view that caps fling speed and reports each scroll change as a delta to its
 * listeners.
 */
package app.swipe.wheel;

import android.content.Context;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;

public class ObservableHorizontalScrollView extends HorizontalScrollView {
    /**
     * Listeners are added straight to this public list and are called in list order.
     */
    public ArrayList<OnScrollChangedListener> scrollListeners = new ArrayList<OnScrollChangedListener>();

    public ObservableHorizontalScrollView(Context context) {
        super(context);
    }

    public interface OnScrollChangedListener {
        void onScrolled(int dx, int dy);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void fling(int velocityX) { // limit fling speed
        // Keeps the fling's direction but caps its magnitude at 10: -500 becomes -10, and 4 stays
        // 4.
        velocityX = (int) (Math.signum(velocityX) * Math.min(Math.abs(velocityX), 10));

        super.fling(velocityX);
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Listeners receive the change since the previous position; scrolling from 120 to 150
        // reports dx 30.
        for (OnScrollChangedListener l2 : scrollListeners) {
            l2.onScrolled(l - oldl, t - oldt);
        }
    }
}
