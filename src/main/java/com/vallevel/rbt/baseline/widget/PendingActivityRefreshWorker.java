package com.vallevel.rbt.baseline.widget;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs once after the pending-activity interval and asks the Activity tab to reload.
 */
public class PendingActivityRefreshWorker extends Worker {
	public PendingActivityRefreshWorker(Context context,
										WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@Override
	public Result doWork() {
		EventBus.getDefault().post(new RefreshEvent());

		return Result.success();
	}

	public static class RefreshEvent {
	}
}
