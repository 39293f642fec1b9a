// Stand-in for com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
// (android-youtube-player, not served): the player that YouTubePlayerView hands to its listeners.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {

    void loadVideo(String videoId, float startSeconds);

    void play();

    void pause();
}
