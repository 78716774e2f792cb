/*
 * Application base class that runs startup only in the main process, whose name equals the package
 * name. There onCreate sets the shared context, logging and shared data, maps a legacy language
 * setting into the user config, registers languages and loads the native library. If storage
 * permission is already granted it runs initAppModules at once; otherwise it stores a
 * WuLoadInitListener in ShareData.sWuLoader that runs it when onLoadInit is called. Subclasses
 * extend initModules, which initAppModules calls after crash handling and screen events are set
 * up. In every process, debuggable builds also get StrictMode VM checks.
 */
package com.galmevo.base.app;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;

import com.galmevo.base.analysis.UserAnalysisAgent;
import com.galmevo.base.helper.CrashHandler;
import com.galmevo.base.permission.Permission;
import com.galmevo.base.permission.WuPermission;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ClibInitHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.WuLoadInitListener;
import com.galmevo.wukit.receiver.ScreenHelper;
import com.galmevo.wukit.storage.helper.CompatConfigHelper;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Logger;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.List;

/**
 * Application基类
 *
 */
public class BaseApplication extends MultiDexApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // Only delegates; MultiDexApplication installs its extra dex files in the superclass call.
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 如果当前进程不是主进程，不需要做初始化操作，直接跳过
        if (isMainProgress()) {
            // 设置应用上下文参数
            ShareData.setAppContext(getApplicationContext());
            // 日志初始化 全局参数初始化
            Logger.init(ShareData.sAppContext);
            // setAppContext has to come before Logger.init and this call, since the steps that
            // follow read ShareData.sAppContext.
            ShareData.init();
            // 版本升级需要的兼容性处理
            doCompatibleWork();
            // 设置支持的语言
            setLanguages();

            // 加载Clib, 此时尚未判断动态权限
            ClibInitHelper.loadClib();
            // 判断基础权限后, 初始化其他
            if (WuPermission.hasPermission(this, Permission.STORAGE)) {
                // Storage permission is already granted, so crash handling, screen events and
                // modules start now.
                initAppModules();
            } else {
                // Otherwise initialisation waits until some caller invokes onLoadInit on the
                // listener stored in ShareData.
                ShareData.sWuLoader = new WuLoadInitListener() {
                    @Override
                    public void onLoadInit(Context ctx) {
                        initAppModules();
                    }
                };
            }
        }

        // 设置严格模式
        doStrictMode();
    }

    /**
     * 初始化APP各模块
     */
    private void initAppModules() {
        // 初始化Crash日志
        CrashHandler.getInstance().init(this);
        // 初始化屏幕事件接收
        ScreenHelper.getHelper().register(this);

        // 各模块初始化
        initModules();

        // 用于评分
        UiUtils.Praise.appLaunchPlus();
        // 初始化用户行为统计
        UserAnalysisAgent.init(ShareData.sAppContext);
    }

    /**
     *
     * Android 严格模式
     */
    protected void doStrictMode() {
        // Only debuggable builds get a VM policy that detects leaked activities, closeables and
        // SQLite objects.
        if (BsLogicUtils.Apk.isApkDebuggable()) {
            StrictMode.VmPolicy.Builder vmPolicy = new StrictMode.VmPolicy.Builder();
            vmPolicy.detectActivityLeaks();
            vmPolicy.detectLeakedClosableObjects();
            vmPolicy.detectLeakedSqlLiteObjects();
            StrictMode.setVmPolicy(vmPolicy.build());
        }
    }

    /**
     *
     * 判断当前进程是否是 UI 进程
     */
    public boolean isMainProgress() {
        String packageName = getPackageName();
        String processName = getRunningProcessName(this);
        // False when the process name cannot be found (null), or for a secondary process such as
        // "pkg:remote" whose name differs from the package "pkg".
        return (packageName != null && packageName.equals(processName));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the app's chosen language through the shared LanguageManager after any
        // configuration change, such as a system locale switch.
        ShareData.sLanguageManager.updateLanguage(this);
    }

    @NonNull
    public static Context getGlobalContext() {
        // Returns what onCreate stored through setAppContext; that only happens in the main
        // process.
        return ShareData.sAppContext;
    }

    /**
     *     初始化各模块
     */
    protected void initModules() {
        // do nothing.
    }

    /**
     * 取当前进程名
     * @return 当前正在运行的进程名
     */
    public static String getRunningProcessName(Context ctx) {
        int pid = android.os.Process.myPid();
        android.app.ActivityManager mActivityManager = (android.app.ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> appProcesses = mActivityManager
                .getRunningAppProcesses();
        // Null when the system gives no process list or no entry has this process's pid.
        if (null != appProcesses) {
            for (android.app.ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * 版本兼容性处理
     */
    protected void doCompatibleWork() {
        // 旧版本的语言设置仍参考之前的语言管理
        String lang = CompatConfigHelper.getHelper().getLanguage();
        // Only the legacy values "en", "zh" and "fr" are mapped; an empty value or any other value
        // leaves the user config unchanged.
        if (!TextUtils.isEmpty(lang)) {
            if ("en".equals(lang)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_EN);
            } else if ("zh".equals(lang)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_ZH);
            } else if ("fr".equals(lang)) {
                ShareData.sUserConfigHelper.setLanguage(LanguageManager.LanguageId.LANG_FR);
            }
        }
    }

    /**
     * 设置应用支持的语言
     */
    protected void setLanguages() {
        // 添加支持的语言
        ShareData.sLanguageManager.addLanguage(LanguageManager.LanguageId.LANG_ZH);
        ShareData.sLanguageManager.addLanguage(LanguageManager.LanguageId.LANG_EN);

        // 设置默认语言策略
        ShareData.sLanguageManager.setDefLanguage(ShareData.sLanguageManager.getSystemLanguage());

        final LanguageManager.LanguageId langId = ShareData.sUserConfigHelper.getLanguage();
        // LANG_MAX marks "no choice saved": the default language, taken from the system language,
        // is applied; otherwise the user's stored choice is applied.
        if (langId == LanguageManager.LanguageId.LANG_MAX) {
            ShareData.sLanguageManager.switchLanguage(this, ShareData.sLanguageManager.getDefLangId(), false);
        } else {
            ShareData.sLanguageManager.switchLanguage(this, langId, false);
        }
    }

    /**
     * 获取元数据
     */
    public static @Nullable String getApplicationMetaData(Context context, String key) {
        // A null context or key gives null.
        if (context == null || key == null) return null;

        ApplicationInfo applicationInfo = null;
        try {
            // A missing package is only logged; then applicationInfo stays null and null is
            // returned.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null || applicationInfo.metaData == null) return null;
        // Bundle.getString gives null when the key is absent or holds a non-string value.
        return applicationInfo.metaData.getString(key);
    }
}
