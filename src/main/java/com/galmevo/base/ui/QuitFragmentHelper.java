/*
 * Two static steps used when a page is left: reopen the main page if it is not among the running
 * fragments, and clear the shortcut-device record. Each step returns quietly when the shared
 * manager it uses is null.
 */
package com.galmevo.base.ui;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;

/**
 * 设备页面退出的辅助类。
 * 从桌面快捷方式直接打开的设备页面退出时, 主页面不在任务栈中, 需要重新打开主页面, 并清除快捷方式设备。
 */
public final class QuitFragmentHelper {

    private QuitFragmentHelper() {
    }

    /**
     * 主页面不存在时打开主页面
     */
    public static void restoreMainPage(@NonNull Context context) {
        if (UiShareData.sCmpgManager == null) {
            return;
        }
        String mainPage = UiShareData.sCmpgManager.getMainPageFragment();
        // Nothing is restored when no main page is configured or when ActivityManager already
        // finds it running.
        if (mainPage == null || ActivityManager.getInstance().findFragment(mainPage) != null) {
            return;
        }
        Log.Tools.d("main page %s is not running, restore it.", mainPage);
        UiShareData.sCmpgManager.gotoMainPage(context, null);
    }

    /**
     * 清除快捷方式打开的设备记录
     */
    public static void cleanShortcutDev() {
        if (ShareData.sDataManager != null) {
            ShareData.sDataManager.cleanShortcutDev();
        }
    }
}
