/*
 * Wraps a ShuffleChartAdapter in a Runnable so that a full notifyDataSetChanged refresh can be
 * posted and run later.
 */
package app.activity.callbacks;

import app.activity.adapter.ShuffleChartAdapter;

public final class DeferredRunnable implements Runnable {
    private final ShuffleChartAdapter task;
    @Override
    public final void run() {
        task.notifyDataSetChanged();
    }

    public DeferredRunnable(ShuffleChartAdapter task) {
        this.task = task;
    }
}
