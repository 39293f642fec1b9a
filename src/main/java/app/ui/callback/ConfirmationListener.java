/*
 * Callbacks for a two-button dialog; the positive and negative clicks must be implemented, and
 * onDismiss is optional with an empty default.
 */
package app.ui.callback;

import android.content.DialogInterface;

public interface ConfirmationListener {

    void onPositiveClick(DialogInterface dialog, int id);

    void onNegativeClick(DialogInterface dialog, int id);

    default void onDismiss(DialogInterface dialog) {
    }
}
