package app.ui;

import android.content.DialogInterface;

/**
 * onResult is overloaded, so the argument list decides which variant runs. Only the
 * (dialog, success, message) variant is abstract, so a lambda can serve as the callback.
 */
public interface DialogCallback {
    default void onShow(DialogInterface dialog) {
    }

    default void onResult(DialogInterface dialog, Object result) {
        DialogHelper.dispatch(this, dialog, result);
    }

    void onResult(DialogInterface dialog, boolean success, String message);

    default void onResult(DialogInterface dialog, boolean hasData, String error, Object result) {
        onResult(dialog, hasData, error);
    }
}
