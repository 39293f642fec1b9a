// Stand-in for com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners
// .AbstractYouTubePlayerListener (android-youtube-player, not served): a listener whose callbacks
// do nothing until overridden.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;

/**
 * Only four of the library's callbacks exist here; there are none for player state, quality, rate,
 * loaded fraction or video id.
 */
public abstract class AbstractYouTubePlayerListener {

    public void onReady(YouTubePlayer youTubePlayer) {
    }

    public void onError(YouTubePlayer youTubePlayer, PlayerConstants.PlayerError error) {
    }

    public void onVideoDuration(YouTubePlayer youTubePlayer, float duration) {
    }

    public void onCurrentSecond(YouTubePlayer youTubePlayer, float second) {
    }
}
