/*
 * Hides the progress dialog when the user confirms an info dialog, on either a
 * CallerTunePlansFragment2 or a ConsentHost.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.SingleButtonInfoDialog;

public class DismissCallback implements SingleButtonInfoDialog.SingleButtonInfoListener {

    public final CallerTunePlansFragment2 sheet;

    public final ConsentHost host;

    public DismissCallback(CallerTunePlansFragment2 sheet) {
        this.sheet = sheet;
        this.host = null;
    }

    public DismissCallback(ConsentHost host) {
        this.host = host;
        this.sheet = null;
    }

    @Override
    public void onOk() {
        // Each constructor sets exactly one target and leaves the other null.
        if (sheet != null) {
            sheet.showProgress(false);
        } else {
            host.showProgress(false);
        }
    }

}
