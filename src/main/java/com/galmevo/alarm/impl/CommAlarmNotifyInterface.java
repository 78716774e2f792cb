package com.galmevo.alarm.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.notification.NotificationMessage;

/**
 * Devices implement this to build the notification of a common alarm (events 1284 and 2001). A
 * null return is logged and skipped.
 */
public interface CommAlarmNotifyInterface extends AlarmDev {
    @Nullable
    NotificationMessage getCommAlarmNotifyMessage();
}
