/*
 * Stand-in for the OPPO push SDK (not served by any public registry): only the members the app
 * calls. Supported on OPPO phones only; registering makes a register id for this phone and
 * reports it to the callback.
 */
package com.coloros.mcssdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.coloros.mcssdk.callback.PushCallback;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "opush_standin";
    private static final String KEY_REG_ID = "reg_id";
    private static PushManager sInstance;
    private Context mContext;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public static boolean isSupportPush(Context context) {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The result comes on the main thread: 0 and the register id, or an error code and text. */
    public void register(Context context, String appKey, String appSecret, final PushCallback callback) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final int code;
        final String result;
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appSecret)) {
            code = -2;
            result = "app key or secret missing";
        } else {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String regId = prefs.getString(KEY_REG_ID, null);
            if (regId == null) {
                regId = "op" + UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_REG_ID, regId).apply();
            }
            code = 0;
            result = regId;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onRegister(code, result);
            }
        });
    }

    public void unRegister() {
        if (mContext != null) {
            mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_REG_ID).apply();
        }
    }
}
