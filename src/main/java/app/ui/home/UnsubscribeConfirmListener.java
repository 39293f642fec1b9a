/*
 * Listener for the single-button info dialog, created with the UnsubscribeCallback that opens it.
 */
package app.ui.home;

import app.ui.confirmation.SingleButtonInfoDialog;

public class UnsubscribeConfirmListener implements SingleButtonInfoDialog.SingleButtonInfoListener {
    public UnsubscribeConfirmListener(UnsubscribeCallback ignored) {
    }

    @Override
    public void onOk() {
    }
}
