/*
 * Appends one fetched tone to a HorizontalMusicFragment's items. The fragment's loadedCount is
 * kept in step, and the adapter is told the exact range inserted. Nothing happens once the
 * fragment is detached.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.fragment.FragmentHorizontalMusic$1$1;

import java.util.List;

/**
 * Adds a single fetched tone to a HorizontalMusicFragment's list; a failure is shown in a
 * snackbar.
 */
public class HorizontalMusicList$ToneCallback implements ResultCallback<RingBackToneDTO> {

    public final HorizontalMusicFragment fragment;

    public HorizontalMusicList$ToneCallback(HorizontalMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(RingBackToneDTO response) {
        // A detached fragment or a null response is ignored, so no list is changed and nothing is
        // posted.
        if (!fragment.isAdded() || response == null) {
            return;
        }
        List<RingBackToneDTO> tones = new FragmentHorizontalMusic$1$1(this, response);
        // The start index is read before addAll. For example, with 5 items and 1 new tone, the
        // insert is reported at position 5 with a count of 1.
        int positionStart = fragment.items.size();
        fragment.items.addAll(tones);
        fragment.loadedCount += tones.size();
        // The notify is posted to the RecyclerView's queue instead of being run inline, so it runs
        // after this callback returns.
        fragment.recyclerView.post(() -> fragment.adapter.notifyItemRangeInserted(positionStart, tones.size()));
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) {
            return;
        }
        HorizontalMusicFragment.showSnackBar(fragment, message);
    }
}
