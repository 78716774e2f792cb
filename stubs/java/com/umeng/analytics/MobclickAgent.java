/*
 * Stand-in for the UMeng analytics SDK (not served by any public registry): only the members the app
 * calls. Nothing is sent anywhere; once started, pages and events are only written to the debug log
 * when debug mode is on.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";

    private static boolean sDebug;
    private static boolean sCatchUncaughtExceptions = true;
    private static boolean sActivityDurationTrack = true;
    private static UMAnalyticsConfig sConfig;

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        final Context mContext;
        final String mAppKey;
        final String mChannelId;
        final EScenarioType mType;

        public UMAnalyticsConfig(Context context, String appKey, String channelId, EScenarioType type) {
            mContext = context;
            mAppKey = appKey;
            mChannelId = channelId;
            mType = type;
        }
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    /**
     * Only stores the flag, which this stub never reads; UMeng's SDK uses it to switch its crash
     * collection on or off.
     */
    public static void setCatchUncaughtExceptions(boolean catchExceptions) {
        sCatchUncaughtExceptions = catchExceptions;
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
        sConfig = config;
        log("start appKey=" + config.mAppKey + " channel=" + config.mChannelId);
    }

    public static void openActivityDurationTrack(boolean open) {
        sActivityDurationTrack = open;
    }

    public static void onResume(Context context) {
        log("resume " + context);
    }

    public static void onPause(Context context) {
        log("pause " + context);
    }

    public static void onPageStart(String pageName) {
        log("page start " + pageName);
    }

    public static void onPageEnd(String pageName) {
        log("page end " + pageName);
    }

    public static void onEvent(Context context, String eventId) {
        log("event " + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        log("event " + eventId + " " + map);
    }

    public static void onProfileSignIn(String userId) {
        log("sign in " + userId);
    }

    public static void onProfileSignOff() {
        log("sign off");
    }

    /**
     * Here it drops the config, so nothing is logged until startWithConfigure runs again; UMeng's
     * SDK instead saves its pending data before the process is killed.
     */
    public static void onKillProcess(Context context) {
        log("kill process");
        sConfig = null;
    }

    // 未启动或非调试模式不输出
    private static void log(String msg) {
        if (sDebug && sConfig != null) {
            Log.d(TAG, msg);
        }
    }
}
