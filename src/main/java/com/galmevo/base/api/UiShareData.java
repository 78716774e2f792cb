/*
 * Holds process-wide static references to the managers and providers modules use to reach one
 * another: page navigation, push handling, theme, device API factory, analysis, private provider
 * and speech ball. The fields are public and stay null until assigned. setSupportWuThemeStyle is
 * the only shown assignment, filling sThemeManager and wiring theme changes to a rebuild of every
 * activity.
 */
package com.galmevo.base.api;

import android.support.annotation.NonNull;

import com.galmevo.base.analysis.AnalysisManager;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgManager;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.theme.custom.WuThemeProvider;
import com.galmevo.view.floatview.FloatBallManager;

/**
 * @ingroup WuFactory
 * @brief 提高模块间交互功能的操作
 */
public class UiShareData {
    public static CmpgManager sCmpgManager;

    public static PushInterface sPushInterface;

    public static WuThemeManager sThemeManager; // 主题管理

    public static ApiFactory sApiFactory;   //设备操作工厂

    public static AnalysisManager sAnalysisManager; // 数据分析

    public static PrivProvider sPrivProvider;    // 部分功能的私有化接口

    public static FloatBallManager sSpeechBallManager;

    /**
     * 设置支持的主题, 主题切换时重建所有界面
     * @param thmStyle 支持的主题
     */
    public static void setSupportWuThemeStyle(@NonNull WuThemeStyle... thmStyle) {
        // Fills sThemeManager and registers a provider. On each theme update it calls
        // ignoreThisJump and then recreateAllActivity, in that order.
        sThemeManager = WuThemeManager.getManager();
        sThemeManager.addCustomThemeProvider(new WuThemeProvider() {
            @Override
            public void updateTheme(WuThemeStyle thmStyle) {
                ActivityManager.getInstance().ignoreThisJump();
                ActivityManager.getInstance().recreateAllActivity();
            }
        });
        // Registers the given styles as supported. With no arguments, the varargs array is empty.
        sThemeManager.addSupportThemes(thmStyle);
    }


}
