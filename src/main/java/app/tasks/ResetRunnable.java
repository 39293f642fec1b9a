/*
 * Checks the streamer owner's alive flag when run and calls reset(false) on the owner only if the
 * flag is false.
 */
package app.tasks;

public class ResetRunnable implements Runnable {
    public final StreamController.Streamer host;


    public ResetRunnable(StreamController.Streamer t_streamer){
        this.host = t_streamer;
    }
    @Override
    public void run() {
        boolean is_alive = this.host.owner.alive.get();

        if (!is_alive) {
            this.host.owner.reset(false);
        }
    }
}
