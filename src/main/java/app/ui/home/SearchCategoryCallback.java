/*
 * Handles one page of categorized search results for the see-all screen. It picks the song, artist
 * or album section that matches the fragment's searchType, appends that section's items and
 * advances the loaded count. When the section is empty, it fixes the total at the loaded count and
 * shows a no-data error if nothing was loaded. A failure keeps the loaded items and shows a
 * snackbar, or shows the error state when the list is empty.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategoricalSearchItemDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.List;

public class SearchCategoryCallback implements ResultCallback {

    public final SearchSeeAllFragment fragment;

    public SearchCategoryCallback(final SearchSeeAllFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final Object o) {
        final CategorySearchResultDTO result = (CategorySearchResultDTO) o;
        if (!fragment.isAdded()) {
            return;
        }
        // Load-more placeholder rows are removed first, so the new page follows the real items
        // directly.
        if (SearchSeeAllFragment.isLoadMoreSupported(fragment)) {
            SearchSeeAllFragment.removeItemPlaceholders(fragment);
        }
        // If searchType matches none of the three tags, searchDto stays null and the empty-results
        // branch runs.
        CategoricalSearchItemDTO searchDto = null;
        if ("type:song".equals(fragment.searchType)) {
            searchDto = result.getSong();
        }
        if ("type:artist".equals(fragment.searchType)) {
            searchDto = result.getArtist();
        }
        if ("type:album".equals(fragment.searchType)) {
            searchDto = result.getAlbum();
        }
        if (searchDto != null && searchDto.getItems() != null && searchDto.getItems().size() > 0) {
            SearchSeeAllFragment.setTotalCount(fragment, searchDto.getTotalItemCount().intValue());
            final List<RingBackToneDTO> searchItems = searchDto.getItems();
            // Example: with 20 items already loaded and a page of 10, the adapter is told that 10
            // items were inserted starting at position 20.
            final int oldLast = fragment.items.size();
            final int loadSize = searchItems.size();
            if (loadSize > 0) {
                // Append the new page of search results.
                fragment.items.addAll(searchItems);
                fragment.loadedCount = SearchSeeAllFragment.getLoadedCount(fragment) + loadSize;
                // The insert notification and toolbar change are queued on the RecyclerView's
                // message queue, so they run after this method returns.
                fragment.recyclerView.post(() -> {
                    // Reflect the new items in the corresponding adapter.
                    fragment.adapter.notifyItemRangeInserted(oldLast, loadSize);
                    fragment.getHostActivity().enableToolbarScroll();
                });
            }
        } else {
            if (fragment.items != null && fragment.items.size() == 0) {
                // Nothing has been loaded at all, so there are no search results.
                SearchSeeAllFragment.showError(fragment, fragment.getString(R.string.app_error_no_data_title));
            }
            // No further results: the total is what has been loaded so far.
            SearchSeeAllFragment.setTotalCount(fragment, SearchSeeAllFragment.getLoadedCount(fragment));
        }
        // Runs on every successful result, so the adapter also picks up the removed placeholders
        // and the empty case.
        fragment.adapter.notifyDataSetChanged();
    }

    @Override
    public void onFailure(final String errorMessage) {
        if (!fragment.isAdded()) {
            return;
        }
        if (SearchSeeAllFragment.isLoadMoreSupported(fragment)) {
            fragment.removePlaceholders(fragment.items);
            fragment.adapter.notifyDataSetChanged();
        }
        if (fragment.items != null && fragment.items.size() > 0) {
            // Keep the already loaded results and only report the error.
            fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
        } else {
            SearchSeeAllFragment.showError(fragment, errorMessage);
        }
    }
}
