/*
 * Receives the local "key:on-destroy" broadcast and has the given TrendingStackHolder unregister
 * both of its receivers, this one included.
 */
package app.home.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReattachReceiver extends BroadcastReceiver {

    private final TrendingStackHolder holder;

    public ReattachReceiver(TrendingStackHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        holder.unregisterReceivers(context);
    }
}
