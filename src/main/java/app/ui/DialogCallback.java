package app.ui;

import android.content.DialogInterface;

/**
 * onResult is overloaded, so the argument list decides which variant runs.
 */
public interface DialogCallback {
    void onShow(DialogInterface dialog);

    void onResult(DialogInterface dialog, Object result);

    void onResult(DialogInterface dialog, boolean success, String message);

    void onResult(DialogInterface dialog, boolean hasData, String error, Object result);
}
