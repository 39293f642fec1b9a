/*
 * Handles taps on a tune row's play button. It stops any running preview and then, through the
 * adapter, starts this row's preview, after a 200 ms pause if something was playing.
 */
package app.activity.adapter;

import android.os.Handler;
import android.view.View;

public class DelayedPlayClickListener implements View.OnClickListener {

  public final RingbackTuneAdapter                    adapter;
  public final int                                    position;
  public final RingbackTuneAdapter.TuneItemViewHolder holder;

  public DelayedPlayClickListener(RingbackTuneAdapter adapter, int position, RingbackTuneAdapter.TuneItemViewHolder holder) {
    this.adapter  = adapter;
    this.position = position;
    this.holder   = holder;
  }

  @Override public void onClick(View v) {
    long delay = 0;
    if (adapter.getPreviewPlayer().isPlaying()) {
      adapter.getPreviewPlayer().release();
      // A tap on the row that is already playing only stops it, so the button toggles stop for
      // that row.
      if (adapter.selectedPosition == position) return;
      delay = 200;
    } else {
      try {
        adapter.getPreviewPlayer().release();
      } catch (Exception e) {
      }
    }

    new Handler().postDelayed(() -> adapter.playPreview(position, holder), delay);
  }
}
