/*
 * Routes the results of the set-name-tune sheet back to one NameTuneHolder. The generic data
 * result goes through DialogHelper.dispatch. Both status results pass status and message to
 * NameTuneHolder.handleLoginResult, and the four-argument form drops its extra argument. Showing
 * the dialog does nothing.
 */
package app.home.cards;

import android.content.DialogInterface;

import app.ui.DialogCallback;
import app.ui.DialogHelper;

public class NameTuneDialogListener implements DialogCallback {
    public final NameTuneHolder holder;

    public NameTuneDialogListener(NameTuneHolder holder) {
        this.holder = holder;

    }


    @Override
    public void onResult(DialogInterface dialog, Object data) {
        DialogHelper.dispatch(this, dialog, data);
    }

    @Override
    public void onResult(DialogInterface dialog, boolean status, String message) {
        NameTuneHolder.handleLoginResult(holder, status, message);

    }

    @Override
    public void onResult(DialogInterface dialog, boolean status, String message, Object isFinishRequires) {
        NameTuneHolder.handleLoginResult(holder, status, message);

    }


    @Override
    public void onShow(DialogInterface dialog) {

    }
}
