/*
 * Background WorkManager job that runs the install check over every stored package and returns
 * success once that check completes, so WorkManager never retries it.
 */
package com.ixmeno.tipspro.app.utils.smartbanners.tracker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class InstallCheckWorker extends Worker
{

    public InstallCheckWorker(
            @NonNull Context context,
            @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {

        InstallTracker.checkAll(getApplicationContext());
        return Result.success();
    }
}
