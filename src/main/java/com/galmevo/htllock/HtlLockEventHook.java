/*
 * Filters the smart-lock events coming from the native library. The constructor registers two
 * event ranges with the base hook, and procEvent claims the lock events it lists by returning
 * true. For successful changes and PIN replies it first asks the shared data manager to update the
 * device info for that handle. Any other event returns false.
 */
package com.galmevo.htllock;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.ClibEventHook;

/**
 * 智能锁库事件钩子: 让 SAE_HTLLOCK_* 事件进入事件泵, 设置成功时先刷新设备信息
 */
public class HtlLockEventHook extends ClibEventHook {
    private static final String NAME = "htl_lock_event_hook";

    public HtlLockEventHook() {
        super(NAME);
        // Each end value is the last wanted event plus one, so the ranges run from ADMIN_LOGIN_OK
        // to SET_REMINDER_ONOFF_FAILED and from SET_PIN_OK to PIN_REPLY.
        registerCareEvent(0, Clib.SAE_HTLLOCK_ADMIN_LOGIN_OK, Clib.SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED + 1);
        registerCareEvent(0, Clib.SAE_HTLLOCK_SET_PIN_OK, Clib.SAE_HTLLOCK_PIN_REPLY + 1);
    }

    @Override
    public boolean procEvent(int event, int handle, int errno) {
        switch (event) {
            case Clib.SAE_HTLLOCK_SET_NAME_OK:
            case Clib.SAE_HTLLOCK_SET_PIC_OK:
            case Clib.SAE_HTLLOCK_SET_BIND_OK:
            case Clib.SAE_HTLLOCK_SET_UNBIND_OK:
            case Clib.SAE_HTLLOCK_SET_INFO_NOTICE_OK:
            case Clib.SAE_HTLLOCK_SET_REMINDER_ONOFF_OK:
            case Clib.SAE_HTLLOCK_SET_PIN_OK:
            case Clib.SAE_HTLLOCK_PIN_REPLY:
                // Successful name, picture, bind, unbind, notice, reminder and PIN results, plus
                // PIN replies, update the device info for this handle before the event is claimed.
                ShareData.sDataManager.updateDevInfo(handle);
                return true;
            case Clib.SAE_HTLLOCK_ADMIN_LOGIN_OK:
            case Clib.SAE_HTLLOCK_ADMIN_LOGIN_FAIL:
            case Clib.SAE_HTLLOCK_SET_NAME_FAILED:
            case Clib.SAE_HTLLOCK_SET_PIC_FAILED:
            case Clib.SAE_HTLLOCK_SET_BIND_FAILED:
            case Clib.SAE_HTLLOCK_SET_UNBIND_FAILED:
            case Clib.SAE_HTLLOCK_SET_INFO_NOTICE_FAILED:
            case Clib.SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED:
            case Clib.SAE_HTLLOCK_SET_PIN_FAILED:
            // Unlock success is claimed like the failures, without updating device info.
            case Clib.SAE_HTLLOCK_UNLOCK_OK:
                return true;
            default:
                return false;
        }
    }
}
