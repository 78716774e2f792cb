/*
 * Registers and unregisters the app with Xiaomi push through MiPushClient. The app id and key come
 * from manifest meta-data, lose an optional prefix, and are cached in fields. Registration is
 * requested only when both are present, and true means the request was sent, not that it
 * succeeded.
 */
package com.galmevo.push.xiaomi;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.galmevo.base.app.BaseApplication;
import com.galmevo.push.BasePush;
import com.galmevo.wukit.tools.Log;
import com.xiaomi.mipush.sdk.MiPushClient;

public class MiPush extends BasePush {
    private String appKey;
    private String appId;
    private static final String MI_APP_KEY = "com.xiaomi.push.appkey";
    private static final String MI_APP_ID = "com.xiaomi.push.appid";
    private static final String KEY_PREFIX = "appkey=";
    private static final String ID_PREFIX = "appid=";

    @Override
    public boolean registerPush() {
        Context context = BaseApplication.getGlobalContext();

        try {
            // The package lookup runs only while either field is empty; after both are found it is
            // skipped.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appKey = appInfo.metaData != null ? appInfo.metaData.getString(MI_APP_KEY) : null;
                appId = appInfo.metaData != null ? appInfo.metaData.getString(MI_APP_ID) : null;
                // A value written as "appid=123" becomes "123". One without the prefix is kept as
                // read, and null or empty values are left for the check below.
                if (!TextUtils.isEmpty(appId)) {
                    if (appId.startsWith(ID_PREFIX)) {
                        appId = appId.replaceFirst(ID_PREFIX, "");
                    }
                }
                if (!TextUtils.isEmpty(appKey)) {
                    // The key is cleaned the same way, e.g. "appkey=abc" becomes "abc".
                    if (appKey.startsWith(KEY_PREFIX)) {
                        appKey = appKey.replaceFirst(KEY_PREFIX, "");
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        Log.Tools.d("xiaomi Push" + " appId=" + appId);
        Log.Tools.d("xiaomi Push" + " appKey=" + appKey);

        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId)) {
            return false;
        }

        MiPushClient.registerPush(context, appId, appKey);
        return true;
    }

    @Override
    public void unRegisterPush() {
        MiPushClient.unregisterPush(BaseApplication.getGlobalContext());
    }
}
