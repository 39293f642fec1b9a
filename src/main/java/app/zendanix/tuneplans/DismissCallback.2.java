package app.zendanix.tuneplans;

import app.ui.confirmation.SingleButtonInfoDialog;

/**
 * Hides the host's progress dialog when an info dialog is acknowledged.
 */
public class DismissCallback implements SingleButtonInfoDialog.SingleButtonInfoListener {

	public final ConsentHost host;

	public DismissCallback(ConsentHost host) {
		this.host = host;
	}

	@Override
	public void onOk() {
		host.showProgress(false);
	}
}
