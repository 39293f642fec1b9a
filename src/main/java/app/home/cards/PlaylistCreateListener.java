/*
 * Receives the outcome of the request that creates a user-defined playlist and decides where the
 * user goes next. Success and failure both close the owner's progress dialog, which the owner
 * shows just before starting the request. Success picks a message and a destination from the
 * owner's screen. Failure hands control back to the owner's create flow.
 */
package app.home.cards;

import android.os.Bundle;

import app.ui.base.BaseActivity;
import app.net.callback.ResultCallback;
import app.ui.home.ShuffleListFragment;
import app.prefs.AppPreferences;

import com.vallevel.baseline.http.api_action.dtos.udp.UserDefinedPlaylistDTO;
import com.vallevel.rbt.baseline.activities.DiscoverActivity;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.StoreActivity;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

// Handles the result of creating a user-defined playlist from the shuffle card
public class PlaylistCreateListener implements ResultCallback {
    public final String playlistName;
    public final ShuffleCard owner;

    public PlaylistCreateListener(ShuffleCard owner, String playlistName) {
        this.owner = owner;
        this.playlistName = playlistName;
    }

    @Override
    public void onSuccess(Object data) {
        // The success payload is cast to UserDefinedPlaylistDTO but not read further.
        UserDefinedPlaylistDTO response = (UserDefinedPlaylistDTO) data;
        owner.progressDialog.dismiss();
        BaseActivity baseActivity = (BaseActivity) owner.context;
        // Branch order matters: a logged-out user on DiscoverActivity fails the first test and is
        // not on HomeActivity, so ends in the last branch, which opens the store screen.
        if (AppPreferences.getInstance().isLoggedIn() && owner.context instanceof DiscoverActivity) {
            baseActivity.showToast(AppSnackBar.Duration.LONG, owner.context.getString(R.string.shuffle_create_success_msg, playlistName));
            ((BaseActivity) owner.context).routeToStartScreen(null);
        } else if (owner.context instanceof HomeActivity) {
            baseActivity.showSnackBar(AppSnackBar.Type.SUCCESS, owner.context.getString(R.string.shuffle_create_success_msg, playlistName));
            ((HomeActivity) owner.context).bindTarget(null, ShuffleListFragment.class, null);
        } else {
            baseActivity.showToast(AppSnackBar.Duration.LONG, owner.context.getString(R.string.shuffle_create_success_msg, playlistName));
            Bundle bundle = new Bundle();
            bundle.putString("key:intent-caller-source", "Banner card");
            ((BaseActivity) owner.context).launchActivityChecked(StoreActivity.class, bundle, false, false);
        }
    }

    @Override
    public void onFailure(String message) {
        owner.progressDialog.dismiss();
        // Reopens the create flow with the typed name prefilled and the failure message shown in
        // the dialog; createPlaylist checks login again first.
        owner.createPlaylist(playlistName, message);
    }
}
