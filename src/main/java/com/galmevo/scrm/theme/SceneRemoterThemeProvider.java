/*
 * Provides remote-specific colours that depend on the current theme style, through one shared
 * instance that registers itself with the global theme manager on first use.
 */
package com.galmevo.scrm.theme;

import android.content.res.ColorStateList;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scrm.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * 遥控器主题提供器
 *
 */
public class SceneRemoterThemeProvider extends BaseWuThemeProvider {

    /**
     * The field is volatile so that the double-checked locking in getProvider hands other threads
     * a fully built instance.
     */
    private static volatile SceneRemoterThemeProvider sProvider;

    private SceneRemoterThemeProvider() {
    }

    public static SceneRemoterThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (SceneRemoterThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new SceneRemoterThemeProvider();
                    // Registration happens once, inside the lock, when the instance is created.
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    public ColorStateList getT10DisableColor() {
        // BLACK and DARK styles get the white-based colour list; WHITE, LIGHT and any other style
        // get the black-based one.
        switch (mThemeStyle) {
            // 黑色，深色
            case BLACK:
            case DARK:
                return ThemeManager.getColorStateList(R.color.bsvw_color_dis_white40_nor_white_pre_white60);

            // 白色，浅色
            case WHITE:
            case LIGHT:
                return ThemeManager.getColorStateList(R.color.bsvw_color_dis_black40_nor_black60_pre_black40);

            // 默认
            default:
                return ThemeManager.getColorStateList(R.color.bsvw_color_dis_black40_nor_black60_pre_black40);

        }
    }

}
