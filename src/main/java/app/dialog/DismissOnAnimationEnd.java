/*
 * When the animation it listens to ends, hides the given dialog's contentView first and then
 * dismisses that dialog.
 */
package app.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class DismissOnAnimationEnd extends AnimatorListenerAdapter {
  public final DialogBase dialog;

  @Override
  public void onAnimationEnd(Animator animator) {
    this.dialog.contentView.setVisibility(View.INVISIBLE);
    this.dialog.dismiss();
  }

  public DismissOnAnimationEnd(DialogBase dialog) {
    super();
    this.dialog = dialog;
  }
}
