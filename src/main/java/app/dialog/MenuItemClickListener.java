package app.dialog;

import android.view.MenuItem;

import d.b.q.j0;

/**
 * Always reports the click as handled, even when the delegate is null.
 */
public final class MenuItemClickListener implements j0.b_2 {
  private final j0.b_2 delegate;

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    DialogHelper.dispatchMenuClick(this.delegate, menuItem);
    return true;
  }

  public MenuItemClickListener(j0.b_2 delegate) {
    super();
    this.delegate = delegate;
  }
}
