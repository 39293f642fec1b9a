/*
 * Confirmation handler for a tune in the ShuffleAdapter. On the positive button it shows a
 * non-cancelable progress dialog kept on the adapter and sends the tune's id and name to the
 * connector's updateUserDefinedPlaylist call. The callback dismisses the dialog and shows a
 * failure or success snack bar with the returned message. On success it also fires the adapter's
 * cancelListener when one is set.
 */
package app.activity.adapter;

import android.content.Context;
import android.content.DialogInterface;

import app.ui.base.BaseActivity;
import app.net.callback.ResultCallback;
import app.dialog.DialogHelper;
import app.ui.callback.ConfirmationListener;
import app.ui.callback.DialogDismissDispatcher;

import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

public class DeleteTuneListener implements ConfirmationListener {
	
	public final ShuffleAdapter screen;
	public final Context context;
	public final UdpAssetDTO tune;
	
	public DeleteTuneListener(ShuffleAdapter aScreen, Context context, UdpAssetDTO tune) {
		this.screen = aScreen;
		this.context = context;
		this.tune = tune;
	}
	
	@Override
	public void onPositiveClick(DialogInterface dialog, int which) {
		// The dialog is built once and stored on the adapter, so later confirmations reuse the
		// same instance.
		if (screen.progressDialog == null) {
			screen.progressDialog = DialogHelper.createProgressDialog(context, context.getString(R.string.deleting_shuffle_message));
			screen.progressDialog.setCancelable(false);
		}
		
		screen.progressDialog.show();
		
		// The context must be a BaseActivity, since both callbacks cast it to show the snack bar;
		// on success the response is cast to String as the message.
		BaselineApplication.instance.getConnector().updateUserDefinedPlaylist(tune.getId(), tune.getName(), new ResultCallback() {
			@Override
			public void onFailure(String message) {
				screen.progressDialog.dismiss();
				((BaseActivity)context).showSnackBar(AppSnackBar.Type.FAILURE, message);
			}
			
			@Override
			public void onSuccess(Object response) {
				String message = (String)response;
				screen.progressDialog.dismiss();
				((BaseActivity)context).showSnackBar(AppSnackBar.Type.SUCCESS, message);
				if (screen.cancelListener != null) screen.cancelListener.onEvent();
			}
			
		});
	}
	
	@Override
	public void onNegativeClick(DialogInterface dialog, int which) {
	
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogDismissDispatcher.dispatchDismiss(this, dialog);
	}
}
