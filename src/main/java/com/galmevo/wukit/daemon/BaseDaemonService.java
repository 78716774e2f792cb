/*
 * Foreground service base that tries to bring itself back. onStartCommand asks for a sticky
 * restart, and onCreate enters the foreground on API 26 and above and registers with
 * ServiceManager. onDestroy unregisters and starts getServiceCls again unless DaemonHelper has
 * stopped the daemon. That static flag is read only at destroy time.
 */
package com.galmevo.wukit.daemon;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.galmevo.wukit.ServiceManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.notify.NotifyChannelManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.PhoneInfo;

/**
 * 守护服务: 前台运行, 被系统回收后粘性重启, 被停止时重新启动自己, 直到{@link DaemonHelper#stopDaemon}
 */
public abstract class BaseDaemonService extends Service {

    /** 重启时启动的服务类 */
    public abstract Class<? extends BaseDaemonService> getServiceCls();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (PhoneInfo.AndroidSDK >= 26) {
            // Started with startForegroundService on API 26 and above, which requires this call.
            NotifyChannelManager manager = ShareData.sNotifyChannelManager != null
                    ? ShareData.sNotifyChannelManager : NotifyChannelManager.buildDefaultChannelManager();
            Notification notification = manager.createEmptyNotify();
            // hashCode as the notification id gives each instance its own id. The notification
            // comes from the shared channel manager when one is set, otherwise from a default one.
            startForeground(hashCode(), notification);
        }
        ServiceManager.getsInstance().add(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sticky: after killing the service, the system recreates it, passing a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ServiceManager.getsInstance().remove(this);
        if (PhoneInfo.AndroidSDK >= 26) {
            stopForeground(true);
        }
        // The flag is read at destroy time, so stopDaemon must be called before the service is
        // stopped to prevent a restart.
        if (!DaemonHelper.isDaemonStopped()) {
            Log.Tools.i("daemon service %s destroyed, restart it", getServiceCls());
            try {
                ServiceManager.getsInstance().startService(getServiceCls(), null);
            } catch (RuntimeException e) {
                // The system may refuse a start from the background.
                Log.Tools.e("restart daemon service failed : %s", e.toString());
            }
        }
    }
}
