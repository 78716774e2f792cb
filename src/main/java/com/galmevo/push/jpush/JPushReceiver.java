/*
 * Handles JPush broadcasts by action name. A registration broadcast stores the JPush id in
 * PushManager as the Jiguang registration id. A notification-open broadcast reads sn and master_sn
 * from its JSON extra and passes them to PushManager.commNotifyEnterance. The other actions are
 * only logged. Every intent's extras are first dumped to the debug log through printBundle, and
 * the whole handler sits in one try block, so any failure is logged and does not escape the
 * receiver.
 */
package com.galmevo.push.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmevo.push.PushManager;
import com.galmevo.wukit.tools.Log;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {



    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            // printBundle runs before any branch, so an intent with no extras makes it throw; the
            // catch below then logs the failure and the action is not handled.
            Log.Tools.d("JPushReceiver onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Log.Tools.e("Push      Jiguang token is : " + regId);
                PushManager.getInstance().setRegId(regId, PushManager.TYPE_PHONE_JIGUANG);

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.Tools.d("JPushReceiver 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                processCustomMessage(context, bundle);

            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.Tools.d("JPushReceiver 接收到推送下来的通知");
                int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                Log.Tools.d("JPushReceiver 接收到推送下来的通知的ID: " + notificationId);

            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.Tools.d("JPushReceiver 用户点击打开了通知");

                final String strExtra = bundle.getString("cn.jpush.android.EXTRA");
                Log.Tools.d("jiguang Push     onNotificationMessageClicked is called   message : " + strExtra);

                // A missing or non-JSON extra, or a missing PUSH_DEV_SN or PUSH_DEV_MASTER_SN key,
                // throws here; the outer catch logs it and commNotifyEnterance is not called.
                JSONObject json_message = new JSONObject(strExtra);
                String sn = json_message.getString(PushManager.PUSH_DEV_SN);
                String master_sn = json_message.getString(PushManager.PUSH_DEV_MASTER_SN);

                PushManager.getInstance().commNotifyEnterance(sn, master_sn, PushManager.TYPE_PHONE_JIGUANG);

            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Log.Tools.d("JPushReceiver 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

            } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // Connection changes read the flag from the intent directly, and it defaults to
                // false when absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE",false);
                Log.Tools.w("JPushReceiver" + intent.getAction() +" connected state change to "+connected);

            } else {
                Log.Tools.d("JPushReceiver Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e){
            Log.Tools.e("JPushReceiver onReceive failed - " + intent.getAction() + ": " + android.util.Log.getStackTraceString(e));
        }

    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one line per bundle key. The two known int and boolean keys are read with typed
        // getters, and the JSON extra is expanded into one line per JSON field.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            }else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or absent extra adds no line and only logs that there is no extra data.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.Tools.i("This message has no Extra data");
                    continue;
                }

                try {
                    // For example, an extra of {"a":"1","b":"2"} adds the line
                    // key:cn.jpush.android.EXTRA, value: [a - 1] and a matching line for b.
                    // Invalid JSON adds nothing and logs an error.
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.Tools.e("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {}


}
