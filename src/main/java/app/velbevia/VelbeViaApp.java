/*
 * Receives call-state events from the process-wide default EventBus and passes each one to the
 * static listener, choosing the callback by the event's state. onCreate stores the default bus in
 * the static eventBus field and subscribes this instance. TallaVelManager.initializeApp checks
 * that field for null to decide whether this setup has run.
 */
package app.velbevia;

import android.app.Application;

import app.call.state.CallStateInfo;
import app.velbevia.listener.CallStateListener;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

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
    public static EventBus eventBus;

    @Override
    public void onCreate() {
        super.onCreate();
        eventBus = EventBus.getDefault();
        // re-register if already registered
        if (eventBus.isRegistered(this))
            eventBus.unregister(this);
        eventBus.register(this);


    }

    /**
     * On event.
     *
     * @param event the event
     */
    @Subscribe
    public void onEvent(CallStateInfo event) {
        event.state.value();
        // With no listener set, the event is dropped, and a state outside these four cases is
        // ignored too.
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
