/*
 * Holds a mutable index and two flags, set to 0 and false when created.
 */
package app.player.state;

public class PlaybackState {

    public int index;

    public boolean locked;

    public boolean active;

    public PlaybackState() {
        this.index = 0;
        this.locked = false;
        this.active = false;
    }
}
