/*
 * Receives Huawei HMS push events and fans them out to listeners kept in a static list. A token
 * event stores the token in PushManager as the Huawei registration id and also sends it out as an
 * ACTION_TOKEN intent. Pass-through messages and connection-state changes become ACTION_UPDATEUI
 * intents carrying a readable log extra. Registration, removal and delivery all synchronise on
 * CALLBACK_LOCK, so listeners are called one at a time.
 */
package com.galmevo.push.huawei;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmevo.push.PushManager;
import com.galmevo.wukit.tools.Log;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.ArrayList;
import java.util.List;

public class HuaweiPushRevicer extends PushReceiver {

    public static final String ACTION_UPDATEUI = "action.updateUI";
    public static final String ACTION_TOKEN = "action.updateToken";
    public static final String TAG = "HuaweiPushRevicer";

    public interface IPushCallback {
        void onReceive(Intent intent);
    }

    /**
     * Shared across all receiver instances; duplicates are kept, and each copy is called.
     */
    private static List<IPushCallback> pushCallbacks = new ArrayList<>();

    public static void registerPushCallback(IPushCallback cback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.add(cback);
        }
    }

    public static void unRegisterPushCallback(IPushCallback cback) {
        synchronized (CALLBACK_LOCK) {
            pushCallbacks.remove(cback);
        }
    }

    private static final Object CALLBACK_LOCK = new Object();

    @Override
    public void onToken(Context context, String token, Bundle extras) {

        String belongId = extras.getString("belongId");

        Intent intent = new Intent();
        intent.setAction(ACTION_TOKEN);
        // The token is stored under the same key as the action name, so listeners read it with
        // getStringExtra(ACTION_TOKEN).
        intent.putExtra(ACTION_TOKEN, token);
        callBack(intent);

        String logStr = "belongId is:" + belongId + " " + "Token is:" + token;
        intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", logStr);
        callBack(intent);

        Log.Tools.e("Push      huawei Token is : " + token);

        PushManager.getInstance().setRegId(token, PushManager.TYPE_PHONE_HUAWEI);

    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            // Any decoding failure, including a null payload, reaches listeners as a log message
            // in place of the content.
            String content = new String(msg, "UTF-8");
            String logStr = "Receive a push pass message with the message:" + content;
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log", logStr);
            callBack(intent);
        } catch (Exception e) {
            String logStr = "Receive push pass message, exception:" + e.getMessage();
            Intent intent = new Intent();
            intent.setAction(ACTION_UPDATEUI);
            intent.putExtra("log", logStr);
            callBack(intent);
        }
        return false;
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        String logStr = "The Push connection status is:" + pushState;
        Intent intent = new Intent();
        intent.setAction(ACTION_UPDATEUI);
        intent.putExtra("log", logStr);
        callBack(intent);
    }

    public static void callBack(Intent intent) {
        synchronized (CALLBACK_LOCK) {
            // Listeners must not register or unregister from inside onReceive: the lock is
            // re-entrant for this thread, so the list would change while it is being iterated.
            for (IPushCallback cback : pushCallbacks) {
                if (cback != null) {
                    cback.onReceive(intent);
                }
            }
        }
    }
}
