/*
 * Hook for the door lock's library events. The constructor registers the event range, and
 * procEvent refreshes device info after a successful operation.
 */
package com.galmevo.ytlock;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.ClibEventHook;

/**
 * <p>描述: 门锁库事件钩子: 让 SAE_YT_LOCK_* 事件进入事件泵, 操作成功时先刷新设备信息
 */
public class YtEventHook extends ClibEventHook {
    private static final String NAME = "yt_lock_event_hook";

    public YtEventHook() {
        super(NAME);
        // The upper bound is one past SAE_YT_LOCK_CTRL_NO_PASSWD, so the last lock event is
        // included.
        registerCareEvent(0, Clib.SAE_YT_LOCK_CTRL_OK, Clib.SAE_YT_LOCK_CTRL_NO_PASSWD + 1);
    }

    @Override
    public boolean procEvent(int event, int handle, int errno) {
        switch (event) {
            case Clib.SAE_YT_LOCK_CTRL_OK:
            case Clib.SAE_YT_LOCK_SET_PASSWD_OK:
            case Clib.SAE_YT_LOCK_CHANGE_PASSWD_OK:
                // Only the three success events refresh the device; all six lock events return
                // true and any other event returns false.
                ShareData.sDataManager.updateDevInfo(handle);
                return true;
            case Clib.SAE_YT_LOCK_CTRL_PASSWD_ERR:
            case Clib.SAE_YT_LOCK_PASSWD_ERR:
            case Clib.SAE_YT_LOCK_CTRL_NO_PASSWD:
                return true;
            default:
                return false;
        }
    }
}
