/*
 * Applies one page of a system chart to a HorizontalMusicFragment. It clears the placeholders,
 * records the server's total count, appends the returned tones to the fragment's items and
 * notifies the adapter of the new range. Failures go through HorizontalMusicFragment.showSnackBar,
 * which can also clear placeholders, and a detached fragment is ignored on both paths.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.List;

public class ChartLoadCallback2 implements ResultCallback {
    public final HorizontalMusicFragment fragment;

    public ChartLoadCallback2(HorizontalMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        ChartItemDTO response = (ChartItemDTO) data;
        if (fragment.isAdded()) {
            if (fragment.loadMoreSupported) {
                fragment.removeLoadingPlaceholders();
            }
            // Overwritten by each response; the fragment's load-more listener compares it with
            // items.size() to decide whether to ask for more.
            fragment.totalItemCount = response.getTotalItemCount();

            List<RingBackToneDTO> data1 = response.getRingBackToneDTOS();
            int size = data1.size();

            if (size > 0) {
                int positionStart = fragment.items.size();
                fragment.items.addAll(data1);
                fragment.loadedCount += size;

                fragment.recyclerView.post(() -> fragment.adapter.notifyItemRangeInserted(positionStart, size));
            }

            fragment.adapter.allLoaded = false;
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        if (!fragment.isAdded()) return;
        HorizontalMusicFragment.showSnackBar(fragment, errorMessage);
    }
}
