package app.zendanix.tuneplans;

import app.ui.confirmation.SingleButtonInfoDialog;

public class DismissCallback implements SingleButtonInfoDialog.SingleButtonInfoListener {

    public final CallerTunePlansFragment2 sheet;

    public DismissCallback(CallerTunePlansFragment2 sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onOk() {
        // Acknowledging the info dialog only hides the progress indicator.
        sheet.showProgress(false);
    }

}
