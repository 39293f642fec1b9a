package app.home.cards;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Unregisters the receivers of the azaan stack card when its host is destroyed.
 */
public class DestroyReceiver extends BroadcastReceiver {

    private final AzaanStackCard stackCard;

    public DestroyReceiver(AzaanStackCard stackCard) {
        this.stackCard = stackCard;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregisters both of the card's receivers, including this one.
        stackCard.registerReceivers(context);
    }


}
