/*
 * Adapts a ConfirmationListener to a dialog dismissal, forwarding the dialog to onDismiss and
 * doing nothing when the listener is null.
 */
package app.dialog;

import android.content.DialogInterface;

import app.ui.callback.ConfirmationListener;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
  private final ConfirmationListener listener;

  @Override
  public final void onDismiss(DialogInterface dialog) {
    ConfirmationListener confirmationListener = this.listener;
    if (confirmationListener != null) {
      confirmationListener.onDismiss(dialog);
    }
  }

  public DialogDismissListener(ConfirmationListener listener) {
    super();
    this.listener = listener;
  }
}
