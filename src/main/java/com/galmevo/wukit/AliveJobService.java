/*
 * Job run by the keep-alive schedule that ClibInitHelper sets up. Its start, stop and task-removal
 * callbacks all start the SDK service again. onStartJob marks the job finished at once, without
 * asking for a reschedule.
 */
package com.galmevo.wukit;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.galmevo.wukit.tools.Log;

@TargetApi(21)
public class AliveJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.Tools.i("Clib Service Keep Alive on start job.");
        ClibInitHelper.getHelper().startSdkService();
        jobFinished(params, false);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.Tools.i("Clib Service Keep Alive on stop job.");
        ClibInitHelper.getHelper().startSdkService();
        // false: the scheduler is not asked to reschedule after a stop.
        return false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.Tools.i("Clib Service Keep Alive on task remove job.");
        ClibInitHelper.getHelper().startSdkService();
    }
}
