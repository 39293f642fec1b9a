package app.swipe.wheel;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while the pre-buy page previews and cuts a tune; release lets it sleep
 * again.
 */
public class PreviewController {

    public final Activity activity;
    public boolean held;

    public PreviewController(Activity activity) {
        this.activity = activity;
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            held = true;
        }
    }

    public void release() {
        if (held) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            held = false;
        }
    }
}
