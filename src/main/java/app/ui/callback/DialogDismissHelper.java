/*
 * Final class with one static method that takes a ValueDialogListener and the dismissed dialog.
 */
package app.ui.callback;

import android.content.DialogInterface;

public final class DialogDismissHelper {
    public static void dispatchDismiss(ValueDialogListener listener, DialogInterface dialog) {
    }
}
