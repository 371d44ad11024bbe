/*
 * Schedules and cancels the periodic SofaClickJobService job, passing the scheduling result from
 * scheduleJob to cancelJob through the trfegfr45 preferences. scheduleJob registers job id 1 to
 * run every fifteen minutes and persist across reboots, then stores what JobScheduler.schedule
 * returned under jobid135. cancelJob reads that value back and cancels only when a pending job
 * with that id exists.
 */
package com.ixmeno.tipspro.app.utils.ui.clickchecker;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.RequiresApi;

import java.util.List;

public class SofaClickJobScheduler {

    /**
     * Schedules the periodic click check job
     * and stores the scheduling result
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        int jobId=1;
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName componentName = new ComponentName(context, SofaClickJobService.class);
        JobInfo info = new JobInfo.Builder(jobId, componentName)
                .setPeriodic(1000*60*15)// every 15 min
                .setPersisted(true)// keeps the job across reboots
                .build();
        int resultCode = jobScheduler.schedule(info);
        SharedPreferences sharedPreferences=context.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE);
        // RESULT_SUCCESS is 1 and RESULT_FAILURE is 0, so this stores 1, equal to jobId, on
        // success and 0 on failure.
        sharedPreferences.edit().putInt("jobid135",resultCode).apply();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void cancelJob(Context context){
        SharedPreferences sharedPreferences=context.getSharedPreferences("trfegfr45", Context.MODE_PRIVATE);
        int jobId=sharedPreferences.getInt("jobid135",0);
        // 0 means nothing was stored or scheduling failed, so there is nothing to cancel.
        if(jobId==0) return;
        //cancel the job
        JobScheduler jobScheduler = (JobScheduler)context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> allPendingJobs = jobScheduler.getAllPendingJobs();
        for(JobInfo jobInfo: allPendingJobs){
            // Cancels only when the stored id is still among the pending jobs.
            if(jobInfo.getId()==jobId){
                jobScheduler.cancel(jobId);
            }
        }

    }
}
