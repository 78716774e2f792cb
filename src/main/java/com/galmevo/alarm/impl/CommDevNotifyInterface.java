/*
 * Lets an alarm device build a notification for the sub-device identified by subDevIid, or return
 * null when there is none.
 */
package com.galmevo.alarm.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.notification.NotificationMessage;

public interface CommDevNotifyInterface extends AlarmDev {
    @Nullable
    NotificationMessage getCommDevNotifyMessage(int subDevIid);
}
