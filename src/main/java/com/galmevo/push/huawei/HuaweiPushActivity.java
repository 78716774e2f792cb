/*
 * Handles a tap on a Huawei push notification. On resume it turns its launching intent into a URI
 * string and cuts the sn and master_sn values out of that text. It passes them to
 * PushManager.commNotifyEnterance and then finishes itself. It hosts an empty HuaweiPushFragment,
 * so nothing is shown while this runs.
 */
package com.galmevo.push.huawei;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.push.PushManager;
import com.galmevo.wukit.tools.Log;

public class HuaweiPushActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().remove(this);
    }

    @Override
    protected void onResume() {

        super.onResume();

        Intent start_intent = getIntent();
        start_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Flag 1 is Intent.URI_INTENT_SCHEME, so each extra appears as a text segment followed by
        // ';'.
        String message = start_intent.toUri(1);

        Log.Tools.d("huawei Push     onNotificationMessageClicked is called   message : " + message.toString());

        if (!TextUtils.isEmpty(message)) {
            // Takes the text that starts one character after the key and runs up to the next ';';
            // for example, a segment ending in key=ABC; yields ABC.
            String sn = message.substring(message.indexOf(PushManager.PUSH_DEV_SN) + PushManager.PUSH_DEV_SN.length() + 1);
            sn = sn.substring(0, sn.indexOf(";"));
            String master_sn = message.substring(message.indexOf(PushManager.PUSH_DEV_SN) + PushManager.PUSH_DEV_SN.length() + 1);
            master_sn = master_sn.substring(0, master_sn.indexOf(";"));

            if (!TextUtils.isEmpty(sn) && !TextUtils.isEmpty(master_sn)) {
                PushManager.getInstance().commNotifyEnterance(sn, master_sn, PushManager.TYPE_PHONE_HUAWEI);
            }
        }
        finish();
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        mRootFragmentName = HuaweiPushFragment.class.getName();
        mExtraData.putBoolean("bf.k.st", false);
        mExtraData.putBoolean("bf.k.fbd.err.info", true);
        mExtraData.putBoolean("bf.k.nest.trans", true);
    }
}
