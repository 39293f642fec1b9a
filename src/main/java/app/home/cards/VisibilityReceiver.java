/*
 * Applies the boolean extra key:data-visibility-change to whichever card this receiver was built
 * for: the azaan stack card, or TrendingStackHolder. A missing extra counts as hidden.
 */
package app.home.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives visibility changes of the azaan stack card; resumes auto scroll when it becomes
 * visible and stops any pending or running playback otherwise.
 */
public class VisibilityReceiver extends BroadcastReceiver {

    private final AzaanStackCard stackCard;

    /**
     * Only one of the two targets is non-null, depending on the constructor used.
     */
    private final TrendingStackHolder holder;

    public VisibilityReceiver(AzaanStackCard stackCard) {
        this.stackCard = stackCard;
        this.holder = null;
    }

    public VisibilityReceiver(TrendingStackHolder holder) {
        this.holder = holder;
        this.stackCard = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built for the trending holder always takes this path, even when the intent is
        // null; the null check happens inside.
        if (holder != null) {
            onReceiveForTrending(intent);
            return;
        }
        if (intent == null) {
            return;
        }
        boolean key = intent.getBooleanExtra("key:data-visibility-change", false);
        stackCard.visible = key;
        if (stackCard.visible) {
            stackCard.scheduleAutoScroll(true);
        } else {
            // Clearing playRequested first makes a delayed prepare that already started skip
            // playback. Then the pending runnable is removed, just as in cancelDelayedPlay.
            stackCard.playRequested = false;
            if (stackCard.delayedPlay != null) {
                if (stackCard.handler != null) {
                    stackCard.handler.removeCallbacks(stackCard.delayedPlay);
                    stackCard.handler = null;
                }
                stackCard.delayedPlay = null;
            }
            stackCard.setPlayback(false);
        }

    }

    /** The trending stack card's side: the same rules on TrendingStackHolder's fields. */
    private void onReceiveForTrending(Intent intent) {
        if (intent != null) {
            holder.visibleToUser = intent.getBooleanExtra("key:data-visibility-change", false);
            if (holder.visibleToUser) {
                holder.scheduleAutoScroll(true);
            } else {
                // Same sequence as the azaan branch, using the holder's playing flag, delayHandler
                // and startPlayback.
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
