/*
 * Runs SDK startup as a JobIntentService work item from Android O on. start enqueues an intent
 * with a fixed job ID. onHandleWork runs on a worker thread, so it posts to the main thread, where
 * it either handles a notification click or runs init, start and keep-alive scheduling in that
 * order.
 */
package com.galmevo.wukit;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @brief Android8.0以上的后台服务通过JobService机制管理
 */
@TargetApi(26)
public class ClibJobService extends JobIntentService {
    /**
     * JobIntentService requires the same job ID for all work enqueued for one service class.
     */
    private static final int sClibJobId = 888;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    static void start() {
        final Intent work = new Intent(ShareData.sAppContext, ClibJobService.class);
        ClibJobService.enqueueWork(ShareData.sAppContext, ClibJobService.class, sClibJobId, work);
        Log.Tools.i("Clib Service start on schedule job.");
    }

    @Override
    protected void onHandleWork(@NonNull final Intent intent) {
        Log.Clib.d("Clib Service onHandleWork, %s.", intent);
        // 这里面是在子线程中执行的, 因此这里转移到主线程执行
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.Clib.i("Clib Service onHandleWork Run In Main Thread.");
                final String action = intent.getAction();
                // The intent from start has no action, so it takes the init branch; only an intent
                // with this action is treated as a notification click.
                if (SysUtils.Text.equals(action, "gwcd.channel_id.default")) {
                    ShareData.sNotifyChannelManager.clickEmptyNotify(ShareData.sAppContext, intent.getExtras());
                } else {
                    ClibInitHelper.getHelper().initClib(ShareData.sAppContext);
                    ClibInitHelper.getHelper().startClib(ShareData.sAppContext);
                    ClibInitHelper.getHelper().startAliveJobService(ShareData.sAppContext);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.Clib.d("Clib Service onDestroy");
    }
}
