/*
 * Static helper that DialogCallback's default untyped onResult forwards to.
 */
package app.ui;

import android.content.DialogInterface;

public final class DialogHelper {

    public static void dispatch(DialogCallback callback, DialogInterface dialog, Object data) {
    }
}
