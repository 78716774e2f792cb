/*
 * Extends the OPPO push service. Command messages get only the base handling. An app message is
 * processed by the base class, logged, and then turned into a call to PushManager's shared
 * notification entry with a device serial pair, tagged as OPPO.
 */
package com.galmevo.push.oppo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.coloros.mcssdk.PushService;
import com.coloros.mcssdk.mode.AppMessage;
import com.coloros.mcssdk.mode.CommandMessage;
import com.galmevo.push.PushManager;
import com.galmevo.wukit.tools.Log;

public class OPushMessageService extends PushService {
    @Override
    public void processMessage(Context context, CommandMessage commandMessage) {
        super.processMessage(context, commandMessage);
    }

    @Override
    public void processMessage(Context context, AppMessage appMessage) {
        super.processMessage(context, appMessage);
        Log.Tools.d("oppo Push" + "     onNotificationMessageClicked is called" + "   message : " + appMessage.toString());
        Bundle b = new Intent().getExtras();
        String dev_sn = b.getString(PushManager.PUSH_DEV_SN);
        String dev_master_sn = b.getString(PushManager.PUSH_DEV_MASTER_SN);
        Log.Tools.e("Push" + "      oppo push click notification" + "     dev_sn :" + dev_sn + "dev_master_sn : " + dev_master_sn);
        // The vivo and Xiaomi click handlers call this same entry, differing only in the type tag.
        PushManager.getInstance().commNotifyEnterance(dev_sn, dev_master_sn,PushManager.TYPE_PHONE_OPPO);
    }
}
