/*
 * Routes the name-tune dialog's results back to its SimpleRecyclerFragment. Both overloads that
 * carry a confirmed flag call onNameTuneConfirmed, and the extra-only overload hands off to
 * DialogHelper.dispatch.
 */
package app.ui.home;

import android.content.DialogInterface;

import androidx.annotation.Nullable;

import app.ui.DialogCallback;
import app.ui.DialogHelper;

public class NameTuneDialogListener implements DialogCallback {

  public final SimpleRecyclerFragment fragment;

  public NameTuneDialogListener(SimpleRecyclerFragment fragment) {
    this.fragment = fragment;
  }

  @Override public void onShow(DialogInterface dialog) {
  }

  @Override
  public void onResult(DialogInterface dialog, boolean confirmed, @Nullable String inputText, @Nullable Object extra) {
    // The extra argument is ignored; the confirmed flag reaches the fragment as
    // bypassPreferenceUpdate.
    SimpleRecyclerFragment.onNameTuneConfirmed(fragment, confirmed, inputText);
  }

  @Override
  public void onResult(DialogInterface dialog, @Nullable Object extra) {
    DialogHelper.dispatch(this, dialog, extra);
  }

  @Override
  public void onResult(DialogInterface dialog, boolean confirmed, @Nullable String inputText) {
    SimpleRecyclerFragment.onNameTuneConfirmed(fragment, confirmed, inputText);
  }
}
