/*
 * Holds the application context and the kit's singletons in static fields, so code across packages
 * reaches them through one place. The expected order is setAppContext, then init, which obtains
 * several singletons, and jniInit, which stores what the native library reports. ModuleManager
 * reads sUserConfigHelper during its version check, so init must run before modules are
 * initialised. Fields that init does not set, such as sDataManager, sExtDataManager or
 * sNotifyChannelManager, stay null unless other code assigns them.
 */
package com.galmevo.wukit;

import android.content.Context;
import android.support.annotation.Nullable;

import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.ClibInfo;
import com.galmevo.wukit.dev.DevExtDataManager;
import com.galmevo.wukit.dev.DevLocalDBManager;
import com.galmevo.wukit.dev.DevRecordManager;
import com.galmevo.wukit.event.ClibEventDispatcher;
import com.galmevo.wukit.event.ClibEventPump;
import com.galmevo.wukit.event.KitEventDispatcher;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.protocol.WuLoadInitListener;
import com.galmevo.wukit.protocol.notify.NotifyChannelManager;
import com.galmevo.wukit.storage.helper.AppConfigHelper;
import com.galmevo.wukit.storage.helper.UserConfigHelper;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.upgrade.UpgradeManager;

/**
 * 共享数据中心，用于持有跨包访问中的共享数据及其加载顺序的把控中心
 *
 */
public class ShareData {

    /**
     * ServiceManager reads this to start and stop services and does nothing when it is null.
     */
    public static Context sAppContext;

    public static ClibEventDispatcher sClibEventDispatcher;
    public static KitEventDispatcher sKitEventDispatcher;
    public static DataManager sDataManager;
    public static LanguageManager sLanguageManager;
    public static DevLocalDBManager sLocalDBManager;
    public static DevExtDataManager sExtDataManager;
    public static DevRecordManager sDataRecordManager;
    public static UpgradeManager sUpgradeManager;
    public static UserConfigHelper sUserConfigHelper;
    public static NotifyChannelManager sNotifyChannelManager;
    public static AppConfigHelper sAppConfigHelper;
    public static ClibEventPump sClibEventPump;

    /**
     * Nullable, so callers must check it before use.
     */
    @Nullable
    public static WuLoadInitListener sWuLoader;
    @Nullable
    public static PermissionManager sPmsManager;

    /**
     * Stays null until jniInit runs, and each later jniInit call replaces it with a fresh native
     * read.
     */
    public static ClibInfo sClibInfo;


    /**
     * 设置上下文
     *
     */
    public static void setAppContext(Context context) {
        sAppContext = context;
    }

    /**
     * 初始化各个单例类对象，此处只进行对象的实例创建。<br/>
     * 其他相关初始行为可以通过运行 {@link ModuleManager} 来进行。此方法只负责单例对象创建。
     */
    public static void init() {
        sLocalDBManager = DevLocalDBManager.getInstance();
        sClibEventDispatcher = ClibEventDispatcher.getInstance();
        sKitEventDispatcher = KitEventDispatcher.getInstance();
        sLanguageManager = LanguageManager.getInstance();
        sUserConfigHelper = UserConfigHelper.getInstance();
        sAppConfigHelper = AppConfigHelper.getInstance();
        sClibEventPump = ClibEventPump.getInstance();
        sUpgradeManager = UpgradeManager.getInstance();
    }

    /**
     * 初始化jni中的一些信息
     *
     * @see ModuleManager
     * @see #init()
     */
    public static void jniInit() {
        // 初始化Clibinfo
        sClibInfo = Clib.jniGetClibInfo();
    }
}
