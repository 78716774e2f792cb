package com.galmevo.alarm.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.notification.NotificationMessage;

/**
 * Devices implement this to build the notification of a device alarm (event 1275). A null return
 * is logged and skipped.
 */
public interface AlarmNotifyInterface extends AlarmDev {
    @Nullable
    NotificationMessage getAlarmNotifyMessage();
}
