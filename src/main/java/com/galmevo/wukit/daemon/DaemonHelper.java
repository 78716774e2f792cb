/*
 * Holds one process-wide flag that BaseDaemonService reads when destroyed to decide whether to
 * restart. The flag is only ever set, so it lasts until the process ends.
 */
package com.galmevo.wukit.daemon;

import android.content.Context;

import com.galmevo.wukit.tools.Log;

/**
 * 守护管理: {@link BaseDaemonService}被销毁后会重新启动自己, 直到调用{@link #stopDaemon}(如退出APP时)
 */
public final class DaemonHelper {

    /**
     * Volatile, so a set on any thread is seen by the service's onDestroy.
     */
    private static volatile boolean sDaemonStopped = false;

    private DaemonHelper() {
    }

    /**
     * 取消守护, 之后守护服务停止时不再重启. 服务本身不在这里停止.
     */
    public static void stopDaemon(Context context) {
        sDaemonStopped = true;
        Log.Tools.i("daemon stopped");
    }

    static boolean isDaemonStopped() {
        return sDaemonStopped;
    }
}
