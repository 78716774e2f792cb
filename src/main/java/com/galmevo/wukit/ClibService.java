/*
 * Plain service used before Android O. Creating it runs init, start and keep-alive scheduling.
 * onStartCommand repeats only the start and keep-alive steps, unless the intent is a notification
 * click. onDestroy removes the receivers and the job, kills the package's background processes and
 * then ends the process.
 */
package com.galmevo.wukit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.galmevo.wukit.daemon.BaseDaemonService;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * @desc service of start init C SDK
 *
 */
public class ClibService extends BaseDaemonService {

    static void start() {
        ServiceManager.getsInstance().startService(ClibService.class, null);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.Clib.d("Clib Service onCreated");

        ClibInitHelper.getHelper().initClib(ShareData.sAppContext);
        ClibInitHelper.getHelper().startClib(ShareData.sAppContext);
        ClibInitHelper.getHelper().startAliveJobService(ShareData.sAppContext);
    }

    @Override
    public Class<? extends BaseDaemonService> getServiceCls() {
        return ClibService.class;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.Clib.d("Clib Service onStartCommand");
        if (null != intent && SysUtils.Text.equals(intent.getAction(), "gwcd.channel_id.default")) {
            ShareData.sNotifyChannelManager.clickEmptyNotify(this, intent.getExtras());
        } else {
            // initClib is not repeated here because onCreate has already run it for this service.
            ClibInitHelper.getHelper().startClib(ShareData.sAppContext);
            ClibInitHelper.getHelper().startAliveJobService(ShareData.sAppContext);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.Clib.d("Clib Service onDestroy");
        ClibInitHelper.getHelper().stopClib(ShareData.sAppContext);
        ClibInitHelper.getHelper().stopAliveJobService(ShareData.sAppContext);
        // killBackgroundProcesses requires the KILL_BACKGROUND_PROCESSES permission. System.exit
        // then ends this process, so static state such as the init flag starts fresh on the next
        // launch.
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (null != am) {
            am.killBackgroundProcesses(getPackageName());
        }
        System.exit(0);
    }

}
