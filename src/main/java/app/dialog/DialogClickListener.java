/*
 * Adapts a ConfirmationListener to a dialog button click, passing dialog and which to
 * onPositiveClick and doing nothing when the listener is null.
 */
package app.dialog;

import android.content.DialogInterface;

import app.ui.callback.ConfirmationListener;

public final class DialogClickListener implements DialogInterface.OnClickListener {
  private final ConfirmationListener listener;

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    ConfirmationListener confirmationListener = this.listener;
    if (confirmationListener != null) {
      confirmationListener.onPositiveClick(dialog, which);
    }
  }

  public DialogClickListener(ConfirmationListener listener) {
    super();
    this.listener = listener;
  }
}
