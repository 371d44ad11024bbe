/*
 * Runs the periodic click check. Each run compares the time since the last valid click, stored by
 * SofaClickChecker, against a one-hour window. Inside the window, if the target package is
 * installed, it clears the click, sends the install events and cancels the job; otherwise it
 * finishes and asks for a reschedule. Outside the window it finishes and cancels the job. The work
 * runs synchronously inside onStartJob, so each branch calls jobFinished itself.
 */
package com.ixmeno.tipspro.app.utils.ui.clickchecker;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class SofaClickJobService extends JobService {
    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public boolean onStartJob(final JobParameters jobParameters) {
        doWork(jobParameters);

        // True reports ongoing work; checkClick has already called jobFinished on every path
        // before this returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the scheduler not to reschedule a stopped run.
        return false;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void doWork(final JobParameters jobParameters) {
        NotificationHelper.postLocalNotificationDebug("Job running", this);
        checkClick(this,jobParameters);
    }

    public void checkClick(Context context,JobParameters jobParameters){
        SharedPreferences sharedPreferences=context.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE);
        // 0 when no click was recorded or it was invalidated, so the difference exceeds an hour
        // and the job cancels itself.
        long lastClick=sharedPreferences.getLong(SofaClickChecker.LAST_VALID_CLICK_TS_KEY,0L);
        // Example: a click 20 minutes ago gives 1,200,000 < 3,600,000 ms, so the install check
        // runs.
        if(System.currentTimeMillis()-lastClick<SofaClickChecker.MAX_CHECK_TS){
            if(SofaClickChecker.isSofaIstalled(context)) {
                // Clearing the click first means any later run falls into the timeout branch.
                SofaClickChecker.invalidateClick(context);
                SofaClickChecker.sendInstallEvent(context);
                NotificationHelper.postLocalNotificationDebug("Job stopped because of install",this);
                jobFinished(jobParameters,false);
                SofaClickJobScheduler.cancelJob(this);
            }else{
                // True requests a reschedule of this run while no install is seen yet.
                jobFinished(jobParameters,true);
            }
        }else{
            NotificationHelper.postLocalNotificationDebug("Job stopped because of timeout",this);
            jobFinished(jobParameters,false);
            SofaClickJobScheduler.cancelJob(context);
        }
    }

}
