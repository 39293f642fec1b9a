/*
 * Forwards popup menu clicks to a delegate through DialogHelper.dispatchMenuClick, which tolerates
 * a null delegate, and always reports the click as handled.
 */
package app.dialog;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class MenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
  private final PopupMenu.OnMenuItemClickListener delegate;

  @Override
  public final boolean onMenuItemClick(MenuItem menuItem) {
    DialogHelper.dispatchMenuClick(this.delegate, menuItem);
    return true;
  }

  public MenuItemClickListener(PopupMenu.OnMenuItemClickListener delegate) {
    super();
    this.delegate = delegate;
  }
}
