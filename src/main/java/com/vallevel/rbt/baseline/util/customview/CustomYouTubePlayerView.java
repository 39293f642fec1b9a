/*
 * LinearLayout wrapper that builds a YouTubePlayerView and adds it as its only child, passing on
 * the context, attributes and style it was given. This happens only on API level 23 or higher;
 * below that the layout stays empty and playerView stays null.
 */
package com.vallevel.rbt.baseline.util.customview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

/**
 * <b>Description</b> : hand the youtube player view <br/>
 */
public class CustomYouTubePlayerView extends LinearLayout {

    //region variables

    public YouTubePlayerView playerView;

    //endregion

    //region Constructors

    public CustomYouTubePlayerView(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= 23) {
            playerView = new YouTubePlayerView(context, null, 0);
            // A LinearLayout that has just been built has no children yet, so this check passes in
            // the constructor and the player is added once.
            if (getChildCount() == 0) {
                addView(playerView);
            }
        }
    }

    public CustomYouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= 23) {
            playerView = new YouTubePlayerView(context, attrs, 0);
            if (getChildCount() == 0) {
                addView(playerView);
            }
        }
    }

    public CustomYouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (Build.VERSION.SDK_INT >= 23) {
            playerView = new YouTubePlayerView(context, attrs, defStyleAttr);
            if (getChildCount() == 0) {
                addView(playerView);
            }
        }
    }

    //endregion

    //region Custom Methods

    public YouTubePlayerView getmYouTubePlayerView() {
        // Returns null below API 23, where no player is built, so callers must check before use.
        return playerView;
    }

    //endregion
}
