/*
 * Supplies theme-dependent resources for the control page. One lazily created singleton is
 * registered with the theme manager and maps the inherited theme style to a background resource id
 * and a control text color.
 */
package com.galmevo.wuneng.theme;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;
import com.galmevo.wuneng.R;

/**
 * 物能自定义主题样式提供者
 *
 */
public class WunengThemeProvider extends BaseWuThemeProvider {
    private static volatile WunengThemeProvider sProvider;

    private WunengThemeProvider() {
    }

    /**
     * Creates the instance at most once under the class lock and registers it with WuThemeManager
     * only then, so repeated calls never add a second provider.
     */
    public static WunengThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (WunengThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new WunengThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    @DrawableRes
    public int getCtrlBg() {
        // Light and white styles use a drawable, dark and black a page background color; any other
        // style leaves 0.
        @DrawableRes int id = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                id = R.drawable.wung_shape_control_bg;
                break;
            case DARK:
            case BLACK:
                id = R.color.color_black_page_background;
                break;
        }
        return id;
    }

    @ColorInt
    public int getCtrlTextColor() {
        // Light and white styles give half-white text, dark and black full white; any other style
        // returns 0.
        @ColorInt int textColor = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                textColor = ThemeManager.getColor(R.color.comm_white_50);
                break;
            case DARK:
            case BLACK:
                textColor = ThemeManager.getColor(R.color.comm_white);
                break;
        }
        return textColor;
    }

}
