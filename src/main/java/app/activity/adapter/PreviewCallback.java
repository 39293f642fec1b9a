/*
 * Receives audio player events for a ringback row holder and turns them into the holder's loading,
 * playing or stopped states. While playback is under way, it may also record the adapter's
 * selected item as a recent song. To do so it reads the holder's shared adapter state: items,
 * selectedPosition and source.
 */
package app.activity.adapter;

import app.image.circle.AppUtils;
import app.player.AudioPlayer;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

public class PreviewCallback implements AudioPlayer.PlayerCallback {
    public final ActivityAdapter.BaseRingbackViewHolder parent;

    public PreviewCallback(ActivityAdapter.BaseRingbackViewHolder parent) {
        this.parent = parent;
    }

    @Override
    public void onProgress(int progress) {

        // A progress value below 10 switches the row into its playing display.
        if (progress < 10) {
            parent.showPlaying();
        }

        if (parent.getPlayer() != null) {
            // Recording happens only while AppUtils.isInRangeFiveToNine accepts the player's
            // current position. Every progress callback inside that window makes the call again.
            if (AppUtils.isInRangeFiveToNine(parent.getPlayer().getPosition())) {

                if (parent.adapter.items != null) {
                    // The guard keeps selectedPosition within the list. With 3 items, position 2
                    // passes and position 3 is skipped.
                    if (parent.adapter.items.size() - 1 >= parent.adapter.selectedPosition) {

                        if (parent.adapter.items.get(parent.adapter.selectedPosition).info.item != null) {

                            if (parent.adapter.items.get(parent.adapter.selectedPosition).info.item instanceof RingBackToneDTO) {

                                RingBackToneDTO ringBackToneDTO = (RingBackToneDTO) parent.adapter.items.get(parent.adapter.selectedPosition).info.item;

                                // Only ringback tones flagged as music are added to recent songs,
                                // tagged with the adapter's source.
                                if (ringBackToneDTO != null && ringBackToneDTO.isRingBackMusic()) {
                                    BaselineApplication.instance.getConnector().addRecentSongWithTracking(parent.adapter.source, ringBackToneDTO.getId(), true, ringBackToneDTO);
                                }

                            }
                        }
                    }
                }

            }
        }

    }

    @Override
    public void onPreparing() {
        // Preparing shows loading. Error, release and completion all return the row to its stopped
        // state.
        parent.showLoading();
    }

    @Override
    public void onError() {
        parent.showStopped();
    }

    @Override
    public void onRelease() {
        parent.showStopped();
    }

    @Override
    public void onComplete() {
        parent.showStopped();
    }
}
