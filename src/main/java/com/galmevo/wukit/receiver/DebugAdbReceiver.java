/*
 * Lets logging be switched at run time by broadcasts whose actions are the app package name plus
 * ".LOG_SHOW" or ".LOG_FILE". Both broadcasts carry a boolean extra "k", and the file action also
 * needs a path in extra "t". onReceive flips the static switches on Log and points each listed Log
 * channel at the given path. Registration goes through the base class only when BsLogicUtils
 * reports the APK as not debuggable; otherwise register and unRegister return true without
 * touching the system.
 */
package com.galmevo.wukit.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

/**
 * APK 相关广播接收器
 */
public class DebugAdbReceiver extends BaseBroadcastReceiver {
    /**日志是否开启，boolean*/
    private static final String KEY_PARAMS_K = "k";
    /**日志写入文件的路径，String*/
    private static final String key_PARAMS_T = "t";

    /**ADB控制LOG显示行为*/
    private static final String ACTION_LOG_SHOW = BsLogicUtils.Apk.getAppPackageName() + ".LOG_SHOW";
    /**ADB控制LOG记录文件行为*/
    private static final String ACTION_LOG_WRITE_FILE = BsLogicUtils.Apk.getAppPackageName() + ".LOG_FILE";

    @NonNull
    @Override
    protected String[] takeActions() {
        return new String[]{ACTION_LOG_SHOW, ACTION_LOG_WRITE_FILE};
    }

    @Override
    public boolean register(Context context) {
        // When the APK is debuggable, registration is skipped but true is still returned, so
        // callers see success either way.
        if (BsLogicUtils.Apk.isApkDebuggable(context)) {
            return true;
        } else {
            return super.register(context);
        }
    }

    @Override
    public boolean unRegister(Context context) {
        if (BsLogicUtils.Apk.isApkDebuggable(context)) {
            return true;
        } else {
            return super.unRegister(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.Tools.f("Adb debugger receive intent : " + intent);
        String action = intent.getAction();

        // equalsIgnoreCase matches the action regardless of case. A null action matches neither
        // branch and is ignored.
        if (ACTION_LOG_SHOW.equalsIgnoreCase(action)) {
            // A missing "k" extra reads as false, so a broadcast without extras turns the console
            // switch off.
            boolean k = intent.getBooleanExtra(KEY_PARAMS_K, false);
            if (k) {
                Log.DEBUG_ADB = true;
                Log.Tools.f("Logger is opened by ADB.");
            } else {
                // The message is logged before the flag is cleared; the open branch logs after
                // setting it.
                Log.Tools.f("Logger is closed by ADB.");
                Log.DEBUG_ADB = false;
            }

        } else if (ACTION_LOG_WRITE_FILE.equalsIgnoreCase(action)) {
            // A missing "k" here turns file writing off rather than on.
            boolean k = intent.getBooleanExtra(KEY_PARAMS_K, false);
            if (k) {
                String writePath = intent.getStringExtra(key_PARAMS_T);
                // An empty or absent path leaves all switches unchanged and only logs the failure.
                if (!TextUtils.isEmpty(writePath)) {
                    // Enabling file output also turns the console switch on, so
                    // DEBUG_WRITE_TO_FILE true implies DEBUG_ADB true after this branch.
                    Log.DEBUG_ADB = true;
                    Log.DEBUG_WRITE_TO_FILE = true;

                    // Each Log channel is configured separately, and a channel not listed here is
                    // not given the path.
                    Log.Activity.configFileDebug(writePath);
                    Log.Fragment.configFileDebug(writePath);
                    Log.Clib.configFileDebug(writePath);
                    Log.Storager.configFileDebug(writePath);
                    Log.History.configFileDebug(writePath);
                    Log.Tools.configFileDebug(writePath);
                    Log.Bitmap.configFileDebug(writePath);
                    Log.Http.configFileDebug(writePath);
                    Log.Upgrade.configFileDebug(writePath);
                    Log.SmartConfig.configFileDebug(writePath);
                    Log.CodeMatch.configFileDebug(writePath);
                    Log.KeyLearn.configFileDebug(writePath);
                    Log.Dict.configFileDebug(writePath);
                    Log.Camera.configFileDebug(writePath);
                    Log.Community.configFileDebug(writePath);
                    Log.Lnkg.configFileDebug(writePath);
                    Log.Dev.configFileDebug(writePath);
                    Log.Speech.configFileDebug(writePath);

                    Log.Tools.f("Logger Write to file is opened by ADB.");
                } else {
                    Log.Tools.f("Logger Write to file failed, param invalid.");
                }
            } else {
                Log.Tools.f("Logger Write to file is closed by ADB.");
                // Only DEBUG_WRITE_TO_FILE is cleared. DEBUG_ADB and the configured paths stay as
                // they were.
                Log.DEBUG_WRITE_TO_FILE = false;
            }
        }
    }
}
