/*
 * Receives vivo push callbacks. A clicked notification's params are forwarded to PushManager's
 * shared notification entry, and a received register id is stored in PushManager, both tagged as
 * vivo.
 */
package com.galmevo.push.vivo;

import android.content.Context;

import com.galmevo.push.PushManager;
import com.galmevo.wukit.tools.Log;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

import java.util.Map;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        Log.Tools.d("vivo Push" + "     onNotificationMessageClicked is called" + "   message : " + msg.toString());
        Map<String, String> parmas = msg.getParams();
        // Both serials are looked up under PushManager's key constants; a missing key gives null,
        // which is passed on as is.
        String dev_sn = parmas.get(PushManager.PUSH_DEV_SN);
        String dev_master_sn = parmas.get(PushManager.PUSH_DEV_MASTER_SN);
        PushManager.getInstance().commNotifyEnterance(dev_sn, dev_master_sn,PushManager.TYPE_PHONE_VIVO);
    }

    @Override
    public void onReceiveRegId(Context context, String regId) {
        Log.Tools.d("Push" + "      Vivo token is : " + regId);
        PushManager.getInstance().setRegId(regId, PushManager.TYPE_PHONE_VIVO);
    }
}
