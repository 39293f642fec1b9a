/*
 * Forwards a card tap to the DiscoverStackAdapter's listener with the holder's current position
 * and the item at that position.
 */
package app.activity.adapter;

import android.view.View;

import app.home.cards.BaseCardHolder;

public class ProfileItemClickListener implements View.OnClickListener {

  public final DiscoverStackAdapter adapter;
  public final BaseCardHolder       holder;

  public ProfileItemClickListener(DiscoverStackAdapter adapter, BaseCardHolder holder) {
    this.adapter = adapter;
    this.holder = holder;
  }

  @Override public void onClick(View v) {
    // A negative position means the holder is no longer bound, and the tap is dropped.
    if (adapter.listener != null && holder.getAdapterPosition() >= 0) {
      adapter.listener.onItemSelected(holder.getAdapterPosition(), adapter.items.get(holder.getAdapterPosition()));
    }
  }
}
