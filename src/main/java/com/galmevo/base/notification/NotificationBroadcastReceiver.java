/*
 * NotificationBroadcastReceiver handles taps on local notifications. It reads the
 * NotificationMessage stored in the intent extras and adds the device handle, the target page and
 * the tab names under the keys the opened page reads. It then starts that page single-top and
 * resets the group count for the message's sn.
 */
package com.galmevo.base.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.wukit.ShareData;

public final class NotificationBroadcastReceiver extends BroadcastReceiver {

    /**
     * Built once when the class loads; if sAppContext is still null then, the action is only the
     * suffix and will not match the package-prefixed action.
     */
    public static final String ACTION_LOCAL_NOTIFY = ((ShareData.sAppContext != null
                                                                    ) ? ShareData.sAppContext.getPackageName() : "")
                                                                            + ".action.local.notify";
    public static final String SF_DATA_LOCAL_MESSAGE = "data.local.message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_LOCAL_NOTIFY.equals(action)) {
            Bundle extras = intent.getExtras();
            // A broadcast without extras or without a stored message is ignored.
            if (extras == null) {
                return;
            }

            NotificationMessage message = (NotificationMessage) extras
                    .getSerializable(SF_DATA_LOCAL_MESSAGE);
            if (message == null) {
                return;
            }

            /* 传递设备信息 */
            extras.putInt("bf.k.handle", message.mHandle);
            extras.putString("ba.k.fn", message.mGotoPage);

            /* 传递TAB页码 */
            extras.putString("key.tab.idx.name", message.mGotoChildPage);
            extras.putString("key.tab.idx.item.name", message.mGotoTabItemName);

            /* 启动页面 */
            if (message.mGotoPage != null) {
                SimpleActivity.startFragmentSingleTop(context, message.mGotoPage, extras);
                // If unregister cleared the singleton, this builds a new manager whose groups
                // start empty.
                LocalNotificationManager manager = LocalNotificationManager.getInstance();
                manager.clearNotificationBySn(message.mSn);
            }
        }
    }
}
