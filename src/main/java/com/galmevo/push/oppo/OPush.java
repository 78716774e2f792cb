/*
 * Registers the app with OPPO push and unregisters it. registerPush checks device support, reads
 * the app key and secret from manifest meta-data into cached fields, and only then asks the SDK to
 * register. A true return means the request was sent, not that it succeeded. The outcome arrives
 * later in mPushCallback, which passes a successful register id to PushManager tagged as OPPO.
 */
package com.galmevo.push.oppo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushAdapter;
import com.coloros.mcssdk.callback.PushCallback;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.push.BasePush;
import com.galmevo.push.PushManager;
import com.galmevo.wukit.tools.Log;

public class OPush extends BasePush {
    private static final String OPPO_APP_KEY = "com.oppo.push.api_key";
    private static final String OPPO_APP_SCECRET = "com.oppo.push.app_scecret";
    private String appKey;
    private String appScecret;

    /**
     * Only a success reaches PushManager; a failure is logged with its code and message.
     */
    private PushCallback mPushCallback = new PushAdapter() {
        @Override
        public void onRegister(int code, String result) {
            // 注册状态回调
            // code 为0表示注册成功，其他表示注册失败
            // 成功时 result 为 registerId，失败时为错误信息
            if (code == 0) {
                Log.Tools.d("注册成功", "oppo token is : " + result);
                PushManager.getInstance().setRegId(result, PushManager.TYPE_PHONE_OPPO);
            } else {
                Log.Tools.e("注册失败", "code=" + code + ",msg=" + result);
            }
        }
    };

    @Override
    public boolean registerPush() {
        Context context = BaseApplication.getGlobalContext();
        boolean support = com.coloros.mcssdk.PushManager.isSupportPush(context);
        if (!support) {
            Log.Tools.e("not support oppo push");
            return false;
        }

        try {
            // Meta-data is read only while either value is empty, so once both are found, later
            // calls reuse them; a manifest with no meta-data bundle leaves both null.
            if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appScecret)) {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appKey = appInfo.metaData != null ? appInfo.metaData.getString(OPPO_APP_KEY) : null;
                appScecret = appInfo.metaData != null ? appInfo.metaData.getString(OPPO_APP_SCECRET) : null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // Only whether the secret is set is logged, not its value.
        Log.Tools.d("OPPO Push" + " appScecret set=" + !TextUtils.isEmpty(appScecret));
        Log.Tools.d("OPPO Push" + " appKey=" + appKey);

        // A missing key or secret skips registration and returns false.
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appScecret)) {
            return false;
        }
        // 注册接口
        com.coloros.mcssdk.PushManager.getInstance().register(context, appKey, appScecret, mPushCallback);
        return true;
    }

    @Override
    public void unRegisterPush() {
        com.coloros.mcssdk.PushManager.getInstance().unRegister();
    }
}
