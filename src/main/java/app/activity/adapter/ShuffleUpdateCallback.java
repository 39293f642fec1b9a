/*
 * Handles the result of a shuffle update started from a personalized row holder. Either way it
 * first hides that holder's progress indicator. On success it shows the shuffle dialog for the
 * requested state, and on failure it shows the error text in a failure snackbar on the hosting
 * activity.
 */
package app.activity.adapter;

import app.net.callback.ResultCallback;
import app.ui.base.BaseActivity;

import com.vallevel.baseline.http.api_action.dtos.UpdateUserDefinedShuffleResponseDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

public class ShuffleUpdateCallback implements ResultCallback {

    public final ActivityAdapter.PersonalizedViewHolder parent;
    /**
     * The shuffle state that was requested, passed to the dialog on success.
     */
    public final boolean enabled;

    public ShuffleUpdateCallback(ActivityAdapter.PersonalizedViewHolder parent, boolean enabled) {
        this.parent = parent;
        this.enabled = enabled;
    }

    @Override
    public void onSuccess(Object data) {
        UpdateUserDefinedShuffleResponseDTO response = (UpdateUserDefinedShuffleResponseDTO) data;
        parent.showProgress(false);
        parent.showShuffleDialog(enabled);
    }

    @Override
    public void onFailure(String error) {
        // The adapter's context is cast to BaseActivity, so the adapter must be built with such an
        // activity.
        parent.showProgress(false);
        ((BaseActivity) parent.adapter.context).showSnackBar(AppSnackBar.Type.FAILURE, error);
    }
}
