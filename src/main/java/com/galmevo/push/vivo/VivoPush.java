/*
 * Turns vivo push on and off through PushClient. registerPush runs in order: support check,
 * manifest check, initialize, then turnOnPush. It returns false if either check fails and true
 * once turning on is requested. The listeners only log the outcome; the register id reaches
 * PushManager through VivoPushMessageReceiver, not here.
 */
package com.galmevo.push.vivo;

import android.content.Context;

import com.galmevo.base.app.BaseApplication;
import com.galmevo.push.BasePush;
import com.galmevo.wukit.tools.Log;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

public class VivoPush extends BasePush {

    @Override
    public boolean registerPush() {
        Context context = BaseApplication.getGlobalContext();
        boolean support = PushClient.getInstance(context).isSupport();
        if (!support) {
            Log.Tools.e("not support vivo push");
            return false;
        }

        try {
            // A VivoPushException from the manifest check ends registration with false before
            // initialize is called.
            PushClient.getInstance(context).checkManifest();//校验Manifest
        } catch (VivoPushException e) {
            e.printStackTrace();
            Log.Tools.e("vivo push init fail:" + e.getMessage());
            return false;
        }

        PushClient.getInstance(context).initialize();

        // 开启push
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // State 0 means success; any other state is logged in brackets.
                if (0 == state) {
                    Log.Tools.d("打开push成功");
                } else {
                    Log.Tools.e("打开push异常[" + state + "]");
                }
            }
        });

        return true;
    }

    @Override
    public void unRegisterPush() {
        PushClient.getInstance(BaseApplication.getGlobalContext()).turnOffPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                // Same convention as turning on: 0 is success, anything else is logged with its
                // value.
                if (0 == state) {
                    Log.Tools.d("关闭push成功");
                } else {
                    Log.Tools.e("关闭push异常[" + state + "]");
                }
            }
        });
    }
}
