package app.ui.home;

import android.content.DialogInterface;

import app.ui.DialogHelper;
import app.ui.DialogCallback;
import app.pricing.PriceDetail;

/**
 * Dialog callback that sends both result variants to ActivityRbtFragment.handleSelection with the
 * stored request code and price detail. The extra data argument is dropped, and onShow does
 * nothing.
 */
public class DialogResultForwarder implements DialogCallback {
    public final ActivityRbtFragment owner;
    public final int requestCode;
    public final PriceDetail callback;

    public DialogResultForwarder(ActivityRbtFragment fragment, int code, PriceDetail detail) {
        owner = fragment;
        requestCode = code;
        callback = detail;
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onResult(DialogInterface dialog, Object data) {
        // The untyped result goes through DialogHelper.handle with this callback.
        DialogHelper.dispatch(this, dialog, data);
    }

    @Override
    public void onResult(DialogInterface dialog, boolean negative, String msisdn, Object data) {
        owner.handleSelection(requestCode, callback, negative);
    }

    @Override
    public void onResult(DialogInterface dialog, boolean negative, String msisdn) {
        owner.handleSelection(requestCode, callback, negative);
    }
}
