package app.activity.callbacks;

import app.activity.adapter.ShuffleChartAdapter;

public final class DeferredRunnable implements Runnable {
    private final ShuffleChartAdapter task;
    @Override
    public final void run() {
        // task.callback must be set before this runs.
        task.callback.execute();
    }

    public DeferredRunnable(ShuffleChartAdapter task) {
        this.task = task;
    }
}
