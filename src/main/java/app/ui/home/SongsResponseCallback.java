/*
 * Applies a song-list response to the fragment. A non-null response is handed to populateList. A
 * null response or a failure removes the loading row and shows the empty or error state when no
 * songs are listed. When songs are already listed, a failure only shows a snackbar, so the list
 * stays on screen.
 */
package app.ui.home;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

public class SongsResponseCallback implements ResultCallback {

    public final ActivityRbtFragment fragment;

    public SongsResponseCallback(ActivityRbtFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(final Object o) {
        ListOfSongsResponseDTO response = (ListOfSongsResponseDTO) o;
        if (!fragment.isAdded()) {
            return;
        }
        if (response == null) {
            // Nothing returned; show the empty state when no songs are listed.
            fragment.removeLoadingItem(true);
            if (fragment.items.size() == 0) {
                fragment.showEmpty();
            }
        } else {
            ActivityRbtFragment.populateList(fragment, response, true);
        }
    }

    @Override
    public void onFailure(final String errorMessage) {
        if (!fragment.isAdded()) {
            return;
        }
        fragment.removeLoadingItem(true);
        if (fragment.items.size() > 0) {
            fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
        } else {
            fragment.showErrorState(errorMessage);
        }
    }
}
