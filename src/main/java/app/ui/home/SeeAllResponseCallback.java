/*
 * Merges one page of a search category into SearchSeeAllFragment. The loading placeholders are
 * removed first, and only when load-more is supported. The song, artist or album section is then
 * taken, and its items are appended. The total count is updated so paging knows when to stop. A
 * failure shows as a full error when nothing is loaded yet, else as a snackbar.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.search.CategoricalSearchItemDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

/**
 * One more page of a search category for SearchSeeAllFragment: the placeholders give way to the
 * results, and the total is kept for paging.
 */
public class SeeAllResponseCallback implements ResultCallback<CategorySearchResultDTO> {

    public final SearchSeeAllFragment fragment;

    public SeeAllResponseCallback(SearchSeeAllFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(CategorySearchResultDTO result) {
        if (!fragment.isAdded()) {
            return;
        }
        if (SearchSeeAllFragment.isLoadMoreSupported(fragment)) {
            SearchSeeAllFragment.removeItemPlaceholders(fragment);
        }
        // The first category that is present wins, in the order song, artist, album. A result that
        // carries songs therefore never shows its artist or album items here.
        CategoricalSearchItemDTO category = result == null ? null
                : result.getSong() != null ? result.getSong()
                : result.getArtist() != null ? result.getArtist()
                : result.getAlbum();
        if (category == null || category.getItems() == null) {
            // With no items, the total becomes the count already loaded, so loaded equals total
            // from here on.
            SearchSeeAllFragment.setTotalCount(fragment, SearchSeeAllFragment.getLoadedCount(fragment));
            fragment.reloadListItems();
            return;
        }
        // A null total leaves the previous total in place, while the items are still appended.
        if (category.getTotalItemCount() != null) {
            SearchSeeAllFragment.setTotalCount(fragment, category.getTotalItemCount());
        }
        SearchSeeAllFragment.appendItems(fragment, category.getItems());
        fragment.reloadListItems();
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) {
            return;
        }
        if (SearchSeeAllFragment.isLoadMoreSupported(fragment)) {
            SearchSeeAllFragment.removeItemPlaceholders(fragment);
        }
        // The first page failing leaves nothing to show, so the full error view is used; later
        // pages keep the list and only show a snackbar.
        if (SearchSeeAllFragment.getLoadedCount(fragment) == 0) {
            SearchSeeAllFragment.showError(fragment, message);
        } else {
            fragment.showSnackBar(AppSnackBar.Type.FAILURE, message);
        }
    }
}
