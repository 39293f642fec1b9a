/*
 * Dialog callbacks for a plain button click or a picked value of type T; onDismiss has an empty
 * default.
 */
package app.ui.callback;

import android.content.DialogInterface;

public interface ValueDialogListener<T> {

    void onButtonClick(DialogInterface dialog, int id);

    void onValueSelected(DialogInterface dialog, int id, T value);

    default void onDismiss(DialogInterface dialog) {
    }
}
