/*
 * Finishes the silent-track check started in RingtoneListFragment.initView. A fetched track is
 * renamed "Silent", added at index 0 and counted in insertedCount. Whether the fetch succeeds,
 * warns or fails, onSilentCheckDone then calls loadMoreIfShort. No adapter notification is sent
 * for the insert.
 */
package app.ui.home;

import app.net.callback.FullCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

public class SilentTrackCallback implements FullCallback {

    public final RingtoneListFragment owner;

    public SilentTrackCallback(RingtoneListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        RingBackToneDTO track = (RingBackToneDTO) result;

        if (track != null) {
            track.setName("Silent");
            owner.tracks.add(0, track);
            // Counting the insert stops this track alone from making the list look non-empty to
            // loadMoreIfShort.
            owner.insertedCount++;
        }

        RingtoneListFragment.onSilentCheckDone(owner);
    }

    @Override
    public void onWarning(String message) {
        RingtoneListFragment.onSilentCheckDone(owner);
    }

    @Override
    public void onFailure(String message) {
        RingtoneListFragment.onSilentCheckDone(owner);
    }
}
