// Stand-in for com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants
// (android-youtube-player, not served).
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {

    /**
     * Only the error values are kept here; the library's class also defines enums for player
     * state, playback quality and playback rate.
     */
    public enum PlayerError {
        UNKNOWN, INVALID_PARAMETER_IN_REQUEST, HTML_5_PLAYER, VIDEO_NOT_FOUND, VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER
    }
}
