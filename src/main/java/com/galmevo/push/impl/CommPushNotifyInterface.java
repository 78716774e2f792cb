/*
 * Lets an implementer supply the common push notification message, or null.
 */
package com.galmevo.push.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.push.PushMessage;

public interface CommPushNotifyInterface {
    @Nullable
    PushMessage getCommPushNotifyMessage();
}
