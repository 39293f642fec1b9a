/*
 * Sets up a dialog window in a fixed order in onCreate and leaves the details to subclass hooks.
 * The order is: optional animation style, no title bar, transparent background, the prepareWindow
 * hook, the layout from getLayoutId, then initViews. onStart forwards to onStarted. The window
 * steps are skipped when there is no window, but the layout and views are still set.
 */
package app.ui.base2;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;

import com.vallevel.rbt.du.R;

public abstract class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            if (hasCustomAnimation()) {
                // When the subclass returns 0 as its style, the shared DialogAnimation style is
                // used instead.
                getWindow().getAttributes().windowAnimations =
                        getAnimationStyle() == 0 ? R.style.DialogAnimation : getAnimationStyle();
            }
            // requestFeature has to run before setContentView below, or Android rejects the window
            // feature.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        prepareWindow();

        setContentView(getLayoutId());

        initViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        onStarted();
    }

    public abstract int getLayoutId();

    public abstract boolean hasCustomAnimation();

    public abstract int getAnimationStyle();

    public abstract void prepareWindow();

    public abstract void initViews();

    public abstract void onStarted();
}
