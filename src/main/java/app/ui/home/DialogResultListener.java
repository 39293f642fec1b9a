/*
 * Adapts DialogCallback for ActivityRbtFragment using a fragment, request code and PriceDetail
 * fixed at construction.
 */
package app.ui.home;

import android.content.DialogInterface;

import app.pricing.PriceDetail;
import app.ui.DialogCallback;
import app.ui.DialogHelper;

/**
 * Sends both result callbacks to ActivityRbtFragment.handleSelection with the request code and
 * price detail captured at construction. The data payload is not passed on.
 */
public class DialogResultListener implements DialogCallback {

    public final ActivityRbtFragment owner;

    public final int requestCode;

    /**
     * The PriceDetail handed back unchanged to handleSelection on every confirmed or declined
     * result.
     */
    public final PriceDetail callback;

    public DialogResultListener(ActivityRbtFragment owner, int requestCode, PriceDetail callback) {
        this.owner = owner;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onResult(DialogInterface dialog, boolean confirmed, String tag, Object data) {
        owner.handleSelection(requestCode, callback, confirmed);
    }

    @Override
    public void onResult(DialogInterface dialog, boolean confirmed, String tag) {
        owner.handleSelection(requestCode, callback, confirmed);
    }

    @Override
    public void onResult(DialogInterface dialog, Object data) {
        // The data-only result is not mapped to handleSelection here; it goes to
        // DialogHelper.dispatch with this listener.
        DialogHelper.dispatch(this, dialog, data);
    }
}
