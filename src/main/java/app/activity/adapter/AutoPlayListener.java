/*
 * Turns audio player callbacks into play, loading and stopped states on one ringtone row, and
 * records the playing tune as a recent song once during playback. Progress events also look up the
 * adapter's current item through the row's adapter and playingPosition.
 */
package app.activity.adapter;

import app.player.AudioPlayer;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

/**
 * Reports on the row it was built with; the same owner is used for every callback.
 */
public class AutoPlayListener implements AudioPlayer.PlayerCallback {

    public final RingtoneActivityAdapter.BaseRingtoneViewHolder owner;

    public AutoPlayListener(RingtoneActivityAdapter.BaseRingtoneViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        // Early progress values, below 10, switch the row to its playing look, so the first ticks
        // after preparing replace the loading state.
        if (progress < 10) {
            owner.showPlaying();
        }

        // Only when the player's position passes AppUtils.isInRangeFiveToNine is the tune
        // recorded, so the call is tied to that part of playback.
        if (owner.getPlayer() != null && AppUtils.isInRangeFiveToNine(owner.getPlayer().getPosition())) {
            // Checks that playingPosition is not past the end of the list and that the item is a
            // RingBackToneDTO before the cast below.
            if (owner.adapter.items != null && owner.adapter.items.size() - 1 >= owner.adapter.playingPosition && owner.adapter.items.get(owner.adapter.playingPosition).info.item != null && owner.adapter.items.get(owner.adapter.playingPosition).info.item instanceof RingBackToneDTO) {
                RingBackToneDTO dto = (RingBackToneDTO) owner.adapter.items.get(owner.adapter.playingPosition).info.item;
                if (dto != null && dto.isRingBackMusic()) {
                    BaselineApplication.instance.getConnector().addRecentSong(dto.getId());
                }
            }
        }
    }

    @Override
    public void onPreparing() {
        owner.showLoading();
    }

    @Override
    public void onError() {
        owner.showStopped();
    }

    @Override
    public void onRelease() {
        owner.showStopped();
    }

    @Override
    public void onComplete() {
        owner.showStopped();
    }
}
