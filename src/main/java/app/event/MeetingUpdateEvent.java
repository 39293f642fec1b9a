package app.event;

/**
 * Posted when the synced meetings change, so meeting lists can be redrawn.
 */
public class MeetingUpdateEvent {

    public final boolean updated;

    public MeetingUpdateEvent(boolean updated) {
        this.updated = updated;
    }
}
