/*
 * Keeps one NetworkChangeReceiver for the process in static fields. getReceiver creates it on
 * first use with the stored context. unregister unregisters it through its own context, drops its
 * listeners and clears it, so the next getReceiver builds a fresh one.
 */
package b.h.k.a.receiver;

import android.content.Context;

public class ReceiverManager {
    public static Context appContext;
    public static ReceiverManager instance;
    public static NetworkChangeReceiver receiver;

    public ReceiverManager(Context aContext) {
        appContext = aContext;
    }

    /**
     * While no receiver exists, each call makes a new manager and replaces appContext. Once
     * getReceiver has made a receiver, the last manager made is returned.
     */
    public static ReceiverManager getInstance(Context aContext) {
        if (receiver == null) {
            synchronized (ReceiverManager.class) {
                instance = new ReceiverManager(aContext);
            }
        }
        return instance;
    }

    public NetworkChangeReceiver getReceiver() {
        if (receiver == null) {
            receiver = new NetworkChangeReceiver(appContext);
        }
        return receiver;
    }

    public void unregister() {
        if (receiver != null) {
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered with that context.
            receiver.context.unregisterReceiver(receiver);
            receiver.listeners = null;
            receiver = null;
        }
    }
}
