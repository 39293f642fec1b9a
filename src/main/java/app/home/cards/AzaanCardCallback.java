package app.home.cards;

import android.content.DialogInterface;

import app.ui.DialogCallback;

/**
 * implementation to handle onShow and onDismiss of the SetCaller dialog in AzaanStackCard
 */
public class AzaanCardCallback implements DialogCallback {

    /**
     * The card whose dialog and resume flags this callback drives.
     */
    public final AzaanStackCard stackCard;

    public AzaanCardCallback(AzaanStackCard stackCard) {
        this.stackCard = stackCard;
    }

    /**
     * Callback when the dialog is shown; stops the card playback
     *
     * @param dialog Dialog instance being shown
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // dialogShowing is set first, so playItem and scheduleAutoScroll refuse to start while the
        // set caller dialog is open.
        stackCard.dialogShowing = true;
        stackCard.setPlayback(false);
    }

    /**
     * Callback when user close the setCaller dialog
     *
     * @param dialog Dialog instance
     */

    @Override
    public void onResult(DialogInterface dialog, Object trigger) {
        // Dismissal leaves dialogShowing untouched; only the onConfirm overloads clear it.
        DialogCallback.super.onResult(dialog, trigger);
    }

    /**
     * Callback when a dialog completion is done
     * Marks the dialog as closed, lets the card resume and handles the set caller result.
     *
     * @param dialog       Dialog instance
     * @param isSuccess    Set caller status true if success, false otherwise
     * @param message      Message associated with completed set caller
     */
    @Override
    public void onResult(DialogInterface dialog, boolean isSuccess, String message) {
        // resumePending lets the next refreshPlayback restart auto scroll once the card is
        // visible.
        stackCard.dialogShowing = false;
        stackCard.resumePending = true;

        AzaanStackCard.handleLoginResult(stackCard, isSuccess, message);
    }

    /**
     * Callback when a dialog completion is done
     * Marks the dialog as closed, lets the card resume and handles the set caller result.
     *
     * @param dialog       Dialog instance
     * @param isSuccess    Set caller status true if success, false otherwise
     * @param message      Message associated with completed set caller
     * @param extra        Additional data passed with the result
     */
    @Override
    public void onResult(DialogInterface dialog, boolean isSuccess, String message, Object extra) {
        // Same handling as the three-argument overload; extra is not used.
        stackCard.dialogShowing = false;
        stackCard.resumePending = true;

        AzaanStackCard.handleLoginResult(stackCard, isSuccess, message);
    }
}
