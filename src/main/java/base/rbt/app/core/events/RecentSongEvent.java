package base.rbt.app.core.events;

/**
 * Posted when a song joins the recently played list.
 */
public class RecentSongEvent {

    public final String songId;

    public RecentSongEvent(String songId) {
        this.songId = songId;
    }
}
