package app.tasks;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the current streamer and whether its owner is still alive.
 */
public class StreamController {
    public final AtomicBoolean alive = new AtomicBoolean(true);
    public Streamer streamer;

    /**
     * Drops the current streamer; alive is set to the given value.
     */
    public void reset(boolean alive) {
        this.streamer = null;
        this.alive.set(alive);
    }

    /**
     * One stream run by its owner controller.
     */
    public static class Streamer {
        public final StreamController owner;

        public Streamer(StreamController owner) {
            this.owner = owner;
            owner.streamer = this;
        }
    }
}
