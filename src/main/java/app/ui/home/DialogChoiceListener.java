package app.ui.home;

import android.content.DialogInterface;

import app.pricing.PriceDetail;
import app.ui.DialogCallback;
import app.ui.DialogHelper;

/**
 * Forwards both result variants to ActivityRbtFragment.handleSelection using the fixed request
 * code and price detail. The data argument is ignored, and showing the dialog needs no action.
 */
public class DialogChoiceListener implements DialogCallback {
	private final ActivityRbtFragment host;
	private final int requestCode;
	private final PriceDetail callback;

	public DialogChoiceListener(ActivityRbtFragment host, int requestCode, PriceDetail callback) {
		this.host = host;
		this.requestCode = requestCode;
		this.callback = callback;
	}
	@Override
	public void onResult(DialogInterface dialog, boolean accepted, String eventTitle, Object data) {
		host.handleSelection(requestCode, callback, accepted);
	}
	@Override
	public void onResult(DialogInterface dialog, boolean accepted, String eventTitle) {
		host.handleSelection(requestCode, callback, accepted);
	}
	@Override
	public void onResult(DialogInterface c, Object obj) {
		DialogHelper.dispatch(this, c, obj);
	}

	@Override
	public void onShow(DialogInterface dialog) {
	}
}
