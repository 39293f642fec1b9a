/*
 * A background job that makes sure AppState exists, announces a status refresh on the default
 * EventBus, then reports success.
 */
package com.vallevel.rbt.baseline.widget;

import android.content.Context;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.image.circle.AppState;

import org.greenrobot.eventbus.EventBus;

public class UserStatusRefreshWorker extends Worker {
	public UserStatusRefreshWorker(Context context,
								   WorkerParameters workerParams) {
		super(context, workerParams);
	}

	@Override
	public Result doWork() {
		AppState.ensureInstance();
		// This reaches only subscribers registered on the default bus when the job runs.
		EventBus.getDefault().post(new StatusRefreshEvent());

		return new Result.Success(Data.EMPTY);
	}

	public class StatusRefreshEvent {
	}
}
