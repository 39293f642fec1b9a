package app.velbevia;

import android.app.Application;

import app.call.state.CallStateInfo;
import app.velbevia.listener.CallStateListener;
import j.a.a.c_2;
import j.a.a.l;

/**
 * The type Call detect app.
 */
public class VelbeViaApp extends Application {

    /**
     * The Listener.
     */
    public static CallStateListener listener;
    /**
     * The Event bus.
     */
    public static c_2 eventBus;

    /**
     * Also run directly on plain new instances, so each call reassigns the static bus and
     * re-registers that instance.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        eventBus = c_2.b();
        // re-register if already registered
        if (eventBus.a(this))
            eventBus.d(this);
        eventBus.c(this);


    }

    /**
     * On event.
     *
     * @param event the event
     */
    @l
    public void onEvent(CallStateInfo event) {
        event.state.value();
        // Events are dropped while no listener is set; any other state falls through the switch.
        if (listener != null) {
            switch (event.state) {
                case ON_INCOMING_START:
                    listener.onIncomingStart(event.number);
                    break;
                case ON_INCOMING_END:
                    listener.onIncomingEnd(event.number);
                    break;
                case ON_OUTGOING_END:
                    listener.onOutgoingEnd(event.number);
                    break;
                case ON_OUTGOING_START:
                    listener.onOutgoingStart(event.number);
                    break;
            }
        }
    }
}
