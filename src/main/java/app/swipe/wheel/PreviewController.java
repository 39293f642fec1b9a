package app.swipe.wheel;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the short sound effects of the pre-buy cut view, such as the rewind sound while the cut
 * seek bar is dragged. Only one sound plays at a time.
 */
public class PreviewController {

    public final Context context;
    public MediaPlayer mediaPlayer;

    public PreviewController(Activity activity) {
        this.context = activity;
    }

    public void stop() {
        if (mediaPlayer != null) {
            try {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
            } catch (IllegalStateException ignored) {
                // A player that was never started cannot be stopped; it is still released.
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void release() {
        stop();
    }
}
