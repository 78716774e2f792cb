/*
 * Handles Xiaomi push callbacks. Notification clicks forward two device serials to PushManager's
 * shared notification entry tagged as Xiaomi. Command results report the register id to
 * PushManager and keep the latest alias, account, topic and accept-time values in fields of this
 * instance. SDK permission requests open PermissionActivity where runtime permissions apply.
 * Pass-through messages and register results are only logged.
 */
package com.galmevo.push.xiaomi;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galmevo.base.permission.PermissionActivity;
import com.galmevo.push.PushManager;
import com.galmevo.wukit.tools.Log;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * mRegId caches the id reported to PushManager; the other fields are only written and logged.
     */
    private String mRegId;
    private String mTopic;
    private String mAlias;
    private String mAccount;
    private String mStartTime;
    private String mEndTime;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Log.Tools.d("onReceivePassThroughMessage is called. " + miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Log.Tools.d("xiaomi Push" + "     onNotificationMessageClicked is called" + "   message : " + miPushMessage.toString());
        Map<String, String> params = miPushMessage.getExtra();
        // An absent extra gives null, which is passed on unchanged.
        String dev_sn = params.get(PushManager.PUSH_DEV_SN);
        String dev_master_sn = params.get(PushManager.PUSH_DEV_MASTER_SN);
        PushManager.getInstance().commNotifyEnterance(dev_sn, dev_master_sn, PushManager.TYPE_PHONE_MI);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Log.Tools.d("onNotificationMessageArrived is called. " + miPushMessage.toString());
        // The topic wins: when both are present only mTopic changes, and mAlias keeps its old
        // value.
        if (!TextUtils.isEmpty(miPushMessage.getTopic())) {
            mTopic = miPushMessage.getTopic();
        } else if (!TextUtils.isEmpty(miPushMessage.getAlias())) {
            mAlias = miPushMessage.getAlias();
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.Tools.d("onCommandResult is called. " + miPushCommandMessage.toString());
        // The id is fetched from MiPushClient only while none is cached, and PushManager gets it
        // on every command result, whatever the command or outcome.
        if (mRegId == null) {
            mRegId = MiPushClient.getRegId(context);
        }
        // This runs before the command checks, so a register success in this call updates mRegId
        // only after PushManager got the earlier value; the new id is passed on the next command
        // result.
        PushManager.getInstance().setRegId(mRegId, PushManager.TYPE_PHONE_MI);
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // A null or short argument list leaves the missing values null, e.g. a one-element list
        // sets cmdArg1 and leaves cmdArg2 null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
        // Commands match by exact name, and a result code of 0 means success. Only successes
        // change fields, failures are just logged, and other commands change nothing beyond the
        // register id above.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mRegId = cmdArg1;
                Log.Tools.d("Push"+"      xiaomi token is : " + mRegId);
            } else {
                Log.Tools.d("register_fail");
            }
        } else if ("set-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.Tools.d("set_alias_success mAlias = " + mAlias);
            } else {
                Log.Tools.d("set_alias_fail");
            }
        } else if ("unset-alias".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAlias = cmdArg1;
                Log.Tools.d("unset_alias_success mAlias = " + mAlias);
            } else {
                Log.Tools.d("unset_alias_fail");
            }
        } else if ("set-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.Tools.d("set_account_success mAccount = " + mAccount);
            } else {
                Log.Tools.d("set_account_fail");
            }
        } else if ("unset-account".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mAccount = cmdArg1;
                Log.Tools.d("unset_account_success mAccount = " + mAccount);
            } else {
                Log.Tools.d("unset_account_fail");
            }
        } else if ("subscribe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                mTopic = cmdArg1;
                Log.Tools.d("subscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Tools.d("subscribe_topic_fail");
            }
        } else if ("unsubscibe-topic".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                Log.Tools.d("unsubscribe_topic_success mTopic = " + mTopic);
            } else {
                Log.Tools.d("unsubscribe_topic_fail");
            }
        } else if ("accept-time".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                // The first argument becomes mStartTime and the second mEndTime, so a one-argument
                // result leaves mEndTime null.
                mStartTime = cmdArg1;
                mEndTime = cmdArg2;
                Log.Tools.d("set_accept_time_success mStartTime = " + mStartTime + ", mEndTime" + mEndTime);
            } else {
                Log.Tools.d("set_accept_time_fail");
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.Tools.d("onReceiveRegisterResult is called. " + miPushCommandMessage.toString());
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        // Unlike onCommandResult, this only logs and changes neither mRegId nor PushManager.
        if ("register".equals(command)) {
            if (miPushCommandMessage.getResultCode() == 0L) {
                Log.Tools.d("register_success mRegId = " + cmdArg1);
            } else {
                Log.Tools.d("register_fail");
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        super.onRequirePermissions(context, permissions);
        Log.Tools.e("onRequirePermissions is called. need permission" + arrayToString(permissions));
        // permissions 为 targetSdkVersion>=23 时 MiPushSDK 检查到尚未授予的权限，交给权限页面去申请
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent();
        // PermissionActivity receives the array under the "permissions" extra and is addressed by
        // the app's own package and the activity's class name.
        intent.putExtra("permissions", permissions);
        intent.setComponent(new ComponentName(context.getPackageName(), PermissionActivity.class.getCanonicalName()));
        // A receiver context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to start
        // one from here; the screen is also kept out of recents.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }

    /**
     * Starts with a space and adds a space after each entry, e.g. {"a", "b"} gives " a b "; an
     * empty array gives a single space.
     */
    public String arrayToString(String[] strings) {
        String requiredPermission = " ";
        for (String str : strings) {
            requiredPermission += str + " ";
        }
        return requiredPermission;
    }

}
