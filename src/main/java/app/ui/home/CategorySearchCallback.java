/*
 * Handles one page of category search results for a HorizontalMusicFragment. On success it drops
 * the loading placeholders and picks the song, artist or album section by the fragment's
 * searchCategory. It then appends that section's items to the fragment's items list and tells the
 * adapter about the inserted range. The fragment's items, loadedCount and totalItemCount are
 * updated in place, so the offset of loadMore's next request follows from this callback. Both
 * paths do nothing once the fragment is detached.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategoricalSearchItemDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

import java.util.List;

public class CategorySearchCallback implements ResultCallback {
    public final HorizontalMusicFragment fragment;

    public CategorySearchCallback(HorizontalMusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        CategorySearchResultDTO response = (CategorySearchResultDTO) data;
        if (fragment.isAdded()) {
            if (fragment.loadMoreSupported) {
                fragment.removeLoadingPlaceholders();
            }

            CategoricalSearchItemDTO categoricalData = null;
            // searchCategory 1 reads the song section, 2 the artist section and 3 the album
            // section; any other value leaves categoricalData null, so nothing is appended.
            if (fragment.searchCategory == 1) {
                categoricalData = response.getSong();
            } else if (fragment.searchCategory == 2) {
                categoricalData = response.getArtist();
            } else if (fragment.searchCategory == 3) {
                categoricalData = response.getAlbum();
            }

            if (categoricalData != null) {
                fragment.totalItemCount = categoricalData.getTotalItemCount();

                List<RingBackToneDTO> data1 = categoricalData.getItems();
                int size = data1.size();

                if (size > 0) {
                    // Read after the placeholders are removed, so with 5 real items and 8 new ones
                    // the inserted range is positions 5 to 12.
                    int positionStart = fragment.items.size();
                    fragment.items.addAll(data1);
                    fragment.loadedCount += size;

                    // Posted to the RecyclerView so the adapter is notified on the view's UI
                    // thread.
                    fragment.recyclerView.post(() -> fragment.adapter.notifyItemRangeInserted(positionStart, size));
                }
            }

            // Reset on every attached success, including a section that is null or empty.
            fragment.adapter.allLoaded = false;
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        if (!fragment.isAdded()) return;
        fragment.getHostActivity().showToast(AppSnackBar.Duration.SHORT, errorMessage);
    }
}
