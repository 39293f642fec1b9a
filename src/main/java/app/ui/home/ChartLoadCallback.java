/*
 * Receives one page of the ringback chart requested by RingtoneListFragment.loadMore. On success,
 * if the fragment is attached, it drops the trailing null loading row and records the total count.
 * It then appends the page's tones, moves offset on by the page size and tries auto-selection. On
 * failure it drops the loading row, refreshes the whole list and shows a snackbar.
 */
package app.ui.home;

import androidx.recyclerview.widget.RecyclerView;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

import java.util.List;

public class ChartLoadCallback implements ResultCallback {

    public final RingtoneListFragment owner;

    public ChartLoadCallback(RingtoneListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        ChartItemDTO chart = (ChartItemDTO) result;

        if (owner.isAdded()) {
            if (RingtoneListFragment.isLoadMoreSupported(owner)) {
                RingtoneListFragment.removeLoadingFooter(owner);
            }

            if (chart != null) {
                owner.totalCount = chart.getTotalItemCount();

                List<RingBackToneDTO> tones = chart.getRingBackToneDTOS();
                int size = tones.size();

                if (size > 0) {
                    // start is read after the loading row is removed; for example, 20 tracks plus
                    // a page of 10 notifies inserts at positions 20 to 29 and moves offset on by
                    // 10.
                    int start = owner.tracks.size();
                    owner.tracks.addAll(tones);
                    owner.offset += size;

                    RecyclerView recyclerView = RingtoneListFragment.getRecyclerView(owner);
                    // Posted to the view's message queue, so the adapter is notified after this
                    // callback has returned.
                    recyclerView.post(() -> {
                        owner.adapter.notifyItemRangeInserted(start, size);
                    });
                }

                // Runs even for an empty page, but only a resumed fragment with an unmatched chart
                // id acts on it.
                owner.autoSelectTrack();
            }
            // Cleared after every reply to an attached fragment, including a null chart.
            owner.adapter.endReached = false;
        }
    }

    @Override
    public void onFailure(String message) {
        if (!owner.isAdded()) {
            return;
        }
        if (owner.loadMoreSupported) {
            owner.removeTrailingPlaceholder();
            owner.adapter.endReached = false;
            // A full refresh covers the loading-row removal, which was not notified on its own.
            owner.recyclerView.post(() -> owner.adapter.notifyDataSetChanged());
        }
        owner.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
    }
}
