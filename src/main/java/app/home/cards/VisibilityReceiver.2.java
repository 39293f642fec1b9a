package app.home.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VisibilityReceiver extends BroadcastReceiver {

    private final TrendingStackHolder holder;

    public VisibilityReceiver(TrendingStackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing extra counts as hidden.
            holder.visibleToUser = intent.getBooleanExtra("key:data-visibility-change", false);
            if (holder.visibleToUser) {
                holder.scheduleAutoScroll(true);
            } else {
                // Clearing playing before the delayed play is removed keeps any runnable that
                // already started from preparing.
                holder.playing = false;
                if (holder.delayedPlay != null) {
                    if (holder.delayHandler != null) {
                        holder.delayHandler.removeCallbacks(holder.delayedPlay);
                        holder.delayHandler = null;
                    }
                    holder.delayedPlay = null;
                }
                holder.startPlayback(false);
            }
        }
    }
}
