/*
 * Lazily creates one shared theme provider and registers it once with WuThemeManager as a custom
 * provider. Registration happens inside the double-checked lock, so it cannot run twice. The
 * getters map the inherited mThemeStyle to a control background resource and a control text color.
 */
package com.galmevo.mcbwuneng.theme;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * 断路器主题样式供应器。
 */
public class McbWunengThemeProvider extends BaseWuThemeProvider {
    /**
     * volatile so that the unlocked null check in getProvider sees a fully constructed instance.
     */
    private static volatile McbWunengThemeProvider sProvider;

    private McbWunengThemeProvider() {

    }

    public static McbWunengThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (McbWunengThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new McbWunengThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * 控制部分背景
     */
    @DrawableRes
    public int getCtrlBg() {
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                return R.drawable.mbpg_shape_control_bg;

            case DARK:
            case BLACK:
                // Dark styles return a color resource id here rather than a drawable id. Any style
                // not listed yields 0.
                return R.color.color_black_page_background;
            default:
                return 0;
        }
    }

    /**
     * 控制部分描述文字颜色
     */
    @ColorInt
    public int getCtrlTextColor() {
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                // Returns a resolved color value from ThemeManager, not a resource id. Styles not
                // listed yield 0.
                return ThemeManager.getColor(R.color.comm_white_50);

            case DARK:
            case BLACK:
                return ThemeManager.getColor(R.color.comm_white);

            default:
                return 0;
        }
    }
}
