/*
 * Connects a CallerTuneSheet dialog to a TrendingStackHolder. Showing the dialog sets
 * dialogShowing and stops preview playback, which also cancels the auto-scroll timers. Both result
 * variants clear dialogShowing, set playRequested and pass only the success flag to
 * handleDialogResult; the extra object and the message are not used in the route taken.
 * Event-object results are forwarded to DialogHelper.dispatch.
 */
package app.home.cards;

import android.content.DialogInterface;

import app.ui.DialogCallback;
import app.ui.DialogHelper;

public class TrendingDialogListener implements DialogCallback {
    private final TrendingStackHolder holder;

    public TrendingDialogListener(TrendingStackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // dialogShowing must be set before stopping playback so that startPreview and
        // scheduleAutoScroll refuse to restart while the sheet is open.
        holder.dialogShowing = true;
        holder.startPlayback(false);
    }

    @Override
    public void onResult(DialogInterface dialog, boolean success, String message) {
        holder.dialogShowing = false;
        // playRequested set to true lets a later onPreviewFinished reschedule auto-scroll once the
        // dialog is gone.
        holder.playRequested = true;
        TrendingStackHolder.handleDialogResult(
                holder,
                success,
                message
        );
    }

    @Override
    public void onResult(DialogInterface dialog, boolean success, String message, Object extra) {
        holder.dialogShowing = false;
        holder.playRequested = true;
        TrendingStackHolder.handleDialogResult(
                holder,
                success,
                message
        );
    }

    @Override
    public void onResult(DialogInterface dialog, Object event) {
        DialogHelper.dispatch(this, dialog, event);
    }
}
