/*
 * Broadcast receiver that forwards each broadcast it gets to its listeners in list order, without
 * reading the intent. What it reacts to is therefore set by the filter it is registered with.
 */
package b.h.k.a.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Kept so ReceiverManager.unregister can unregister through the same context.
     */
    public Context context;
    public ArrayList<NetworkChangeListener> listeners;

    public NetworkChangeReceiver(Context aContext) {
        context = aContext;
        listeners = new ArrayList<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // listeners is null after ReceiverManager.unregister, and then no listener is called.
        if (listeners !=null && listeners.size()>0){
            for (NetworkChangeListener l : listeners) {
                l.onNetworkChanged();
            }
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged();
    }
}
