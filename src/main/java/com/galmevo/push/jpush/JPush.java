/*
 * Starts JPush with the global application context, with debug logging on and a fixed channel
 * name, and stops it on unregister. registerPush always reports success, since no SDK call here
 * returns a status.
 */
package com.galmevo.push.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.galmevo.base.app.BaseApplication;
import com.galmevo.push.BasePush;

public class JPush extends BasePush {



    @Override
    public boolean registerPush() {

        Context context = BaseApplication.getGlobalContext();
        // 极光推送SDK的调试模式开关
        JPushInterface.setDebugMode(true);
        // 极光推送SDK初始化
        JPushInterface.init(context);
        // 极光SDK 渠道
        String tagStr = "channel_1";
        JPushInterface.setChannel(context, tagStr);

        return true;
    }

    @Override
    public void unRegisterPush() {
        JPushInterface.stopPush(BaseApplication.getGlobalContext());
    }
}
