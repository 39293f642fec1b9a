// Stand-in for com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
// (android-youtube-player, not served). There is no video engine here: the view holds the video id
// and position its player is given and reports them to its listeners (ready once added, the start
// second on each load, an error for an empty id). No video plays, so no progress follows.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout {

    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Player player = new Player();
    private boolean fullScreen;

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean addYouTubePlayerListener(final AbstractYouTubePlayerListener listener) {
        if (listeners.contains(listener)) {
            return false;
        }
        listeners.add(listener);
        handler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onReady(player);
            }
        });
        return true;
    }

    /**
     * Only the flag changes here. Nothing is resized and no full-screen listener is told, whereas
     * the library resizes the view and notifies its full-screen listeners.
     */
    public void exitFullScreen() {
        fullScreen = false;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        player.videoId = null;
        player.playing = false;
    }

    private final class Player implements YouTubePlayer {

        String videoId;
        float second;
        boolean playing;

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            if (TextUtils.isEmpty(videoId)) {
                for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onError(this, PlayerConstants.PlayerError.INVALID_PARAMETER_IN_REQUEST);
                }
                return;
            }
            this.videoId = videoId;
            this.second = startSeconds;
            this.playing = true;
            // onVideoDuration is never called here, unlike the library, which reports the duration
            // once a video has loaded.
            for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentSecond(this, startSeconds);
            }
        }

        @Override
        public void play() {
            if (videoId != null) {
                playing = true;
            }
        }

        @Override
        public void pause() {
            playing = false;
        }
    }
}
