/*
 * Final class with one static method that takes a ConfirmationListener and the dismissed dialog.
 */
package app.ui.callback;

import android.content.DialogInterface;

public final class DialogDismissDispatcher {

    public static void dispatchDismiss(ConfirmationListener listener, DialogInterface dialog) {
    }
}
