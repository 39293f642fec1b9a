/*
 * Passes AudioPlayer events for one preview to the TrackViewHolder that started it, switching the
 * row between the loading, playing and stopped icons. During playback it also records the preview
 * as a recent song through the connector whenever the player position falls in the range that
 * AppUtils.isInRangeFiveToNine checks.
 */
package app.activity.adapter;

import app.image.circle.AppUtils;
import app.player.AudioPlayer;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

public class PreviewPlayerListener implements AudioPlayer.PlayerCallback {

    public final HorizontalMusicAdapter.TrackViewHolder trackHolder;

    public PreviewPlayerListener(
            HorizontalMusicAdapter.TrackViewHolder trackHolder) {
        this.trackHolder = trackHolder;
    }

    @Override
    public void onProgress(int progress) {
        // Progress below 10 is treated as playback having just started, so the loading spinner is
        // replaced by the pause icon.
        if (progress < 10) {
            trackHolder.showPlaying();
        }
        if (trackHolder.owner.player != null &&
                AppUtils.isInRangeFiveToNine(trackHolder.owner.player.getPosition())) {
            // The track is found through the owner's playingPosition, not through the holder's
            // current position.
            RingBackToneDTO dto = trackHolder.owner.items
                    .get(trackHolder.owner.playingPosition);
            if (dto != null) {
                BaselineApplication.instance.getConnector()
                        .addRecentSongWithTracking(trackHolder.owner.sourceName, dto.getId(),
                                true, dto);
            }
        }

    }

    @Override
    public void onPreparing() {
        trackHolder.showLoading();
    }

    @Override
    public void onError() {
        trackHolder.showStopped();
    }

    @Override
    public void onRelease() {
        trackHolder.showStopped();
    }

    @Override
    public void onComplete() {
        trackHolder.showStopped();
    }
}
