/*
 * Second stage of the shuffle-collection load: receives the full tone details requested by
 * ShuffleDetailCallback and applies them to that callback's HorizontalMusicFragment. It removes
 * the loading placeholders, takes totalItemCount from the response and appends the tones at the
 * end of items. It then advances loadedCount and posts a range insert to the adapter. Failures go
 * through HorizontalMusicFragment.showSnackBar, and nothing happens once the fragment is detached.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.List;

public class ListOfSongsCallback2 implements ResultCallback {
    public final ShuffleDetailCallback parentCallback;

    public ListOfSongsCallback2(ShuffleDetailCallback parent) {
        this.parentCallback = parent;
    }

    @Override
    public void onSuccess(Object data) {
        ListOfSongsResponseDTO response = (ListOfSongsResponseDTO) data;
        if (parentCallback.fragment.isAdded()) {
            if (parentCallback.fragment.loadMoreSupported) {
                parentCallback.fragment.removeLoadingPlaceholders();
            }

            parentCallback.fragment.totalItemCount = response.getTotalItemCount();

            List<RingBackToneDTO> data1 = response.getRingBackToneDTOS();
            int size = data1.size();

            if (size > 0) {
                // Read after the placeholders are removed, so the new tones start where the
                // placeholders were.
                int positionStart = parentCallback.fragment.items.size();
                parentCallback.fragment.items.addAll(data1);
                parentCallback.fragment.loadedCount += size;

                parentCallback.fragment.recyclerView
                        .post(() -> parentCallback.fragment.adapter.notifyItemRangeInserted(positionStart, size));
            }

            parentCallback.fragment.adapter.allLoaded = false;
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        if (!parentCallback.fragment.isAdded()) return;
        HorizontalMusicFragment.showSnackBar(parentCallback.fragment, errorMessage);
    }
}
