/*
 * Stand-in for the vivo push SDK (not served by any public registry): the receiver base class. A
 * broadcast with a registration id reaches onReceiveRegId, one with a clicked notification
 * onNotificationMessageClicked.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE = "com.vivo.pushclient.action.RECEIVE";
    public static final String EXTRA_REG_ID = "vivo.reg_id";
    public static final String EXTRA_CLICKED = "vivo.clicked";

    @Override
    public void onReceive(Context context, Intent intent) {
        String regId = intent.getStringExtra(EXTRA_REG_ID);
        if (regId != null) {
            onReceiveRegId(context, regId);
        }
        Object msg = intent.getSerializableExtra(EXTRA_CLICKED);
        if (msg instanceof UPSNotificationMessage) {
            onNotificationMessageClicked(context, (UPSNotificationMessage) msg);
        }
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
