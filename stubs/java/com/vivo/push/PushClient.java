/*
 * Stand-in for the vivo push SDK (not served by any public registry): only the members the app
 * calls. Supported on vivo phones only; turning push on makes a registration id for this phone and
 * hands it to the app's OpenClientPushMessageReceiver by a broadcast.
 */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.vivo.push.util.VivoPushException;

import java.util.UUID;

public class PushClient {
    private static final String PREFS = "vivopush_standin";
    private static final String KEY_REG_ID = "reg_id";
    private static PushClient sInstance;
    private final Context mContext;
    private boolean mInitialized;

    private PushClient(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushClient getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushClient(context);
        }
        return sInstance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Throws when the app declares no receiver for the push messages. */
    public void checkManifest() throws VivoPushException {
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(mContext.getPackageName());
        if (mContext.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            throw new VivoPushException("no receiver for " + OpenClientPushMessageReceiver.ACTION_RECEIVE);
        }
    }

    public void initialize() {
        mInitialized = true;
    }

    /** state 0: done; 1002: not initialised */
    public void turnOnPush(IPushActionListener listener) {
        if (!mInitialized) {
            listener.onStateChanged(1002);
            return;
        }
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString(KEY_REG_ID, null);
        if (regId == null) {
            regId = "vv" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REG_ID, regId).apply();
        }
        Intent intent = new Intent(OpenClientPushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(OpenClientPushMessageReceiver.EXTRA_REG_ID, regId);
        mContext.sendBroadcast(intent);
        listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(KEY_REG_ID).apply();
        listener.onStateChanged(0);
    }
}
