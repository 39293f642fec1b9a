/*
 * Reacts to the two buttons of a confirmation dialog on behalf of a host fragment. A positive
 * click shows the host's shared progress dialog, takes an id and type from a tone or chart item,
 * and passes them to the application connector's fetchStringPair. Success dismisses the dialog and
 * reloads the host's data, while a failed request or an unusable item shows a failure snackbar. A
 * negative click hands the stored position and price detail to the host's removeActivePlan.
 */
package app.ui.home;

import android.content.Context;
import android.content.DialogInterface;

import app.dialog.DialogHelper;
import app.net.callback.ResultCallback;
import app.pricing.PriceDetail;
import app.ui.callback.ConfirmationListener;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

public class ConfirmDeleteListener implements ConfirmationListener {
	public final ActivityRbtFragment host;
	public final Context context;
	public final Object item;
	public final int position;
	public final PriceDetail callback;

	public ConfirmDeleteListener(final ActivityRbtFragment host, Context context, Object item, int position, PriceDetail callback) {
		super();
		this.host = host;
		this.context = context;
		this.item = item;
		this.position = position;
		this.callback = callback;
	}

	@Override
	public void onPositiveClick(final DialogInterface dialog, final int which) {
		// The progress dialog is kept on the host, built once as non-cancelable and then reused by
		// later clicks.
		if (host.progressDialog == null) {
			host.progressDialog = DialogHelper.
					createProgressDialog(context, context.getString(R.string.download_model_delete_song_progress));
			host.progressDialog.setCancelable(false);
		}
		host.progressDialog.show();

		String id = null, type = null;
		if (item instanceof RingBackToneDTO) {
			RingBackToneDTO ringbackItem = (RingBackToneDTO) item;
			id = ringbackItem.getId();
			type = ringbackItem.getType();
		} else if (item instanceof ChartItemDTO) {
			ChartItemDTO chartItemDTO = (ChartItemDTO) item;
			// Prefixing an empty string turns the chart id into text, whatever its declared type.
			id = "" + chartItemDTO.getId();
			type = chartItemDTO.getType();
		}
		// An item of any other class, or a null id or type, sends no request and shows the generic
		// failure message instead.
		if (id != null && type != null) {
			BaselineApplication.instance.getConnector().
					fetchStringPair(id, type, new ResultCallback<String>() {
						@Override
						public void onSuccess(String obj) {
							host.progressDialog.dismiss();
							host.loadData();
						}

						@Override
						public void onFailure(String errorMessage) {
							// A failure that arrives after the host is detached is ignored.
							if (!host.isAdded()) {
								return;
							}
							host.progressDialog.dismiss();
							host.showSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
						}
					});
		} else {
			host.progressDialog.dismiss();
			host.showSnackBar(AppSnackBar.Type.FAILURE, host.getString(R.string.something_went_wrong));
		}

	}

	@Override
	public void onNegativeClick(final DialogInterface dialog, final int which) {
		host.removeActivePlan(position, callback);
	}
}
