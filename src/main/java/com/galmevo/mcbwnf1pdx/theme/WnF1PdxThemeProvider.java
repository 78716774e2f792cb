/*
 * Supplies this device's control-page background and text colour according to the current theme
 * style. A single instance is created lazily and registered with WuThemeManager as a custom theme
 * provider. The style field it switches on is inherited from BaseWuThemeProvider.
 */
package com.galmevo.mcbwnf1pdx.theme;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * 微网开关F1（定制主题）
 */
public class WnF1PdxThemeProvider extends BaseWuThemeProvider {
    /**
     * The field is volatile so that the double-checked creation below publishes a fully built
     * instance to other threads.
     */
    private static volatile WnF1PdxThemeProvider sProvider;

    /** 单例自定义主题 */
    public static WnF1PdxThemeProvider getProvider() {
        if (null == sProvider) {
            synchronized (WnF1PdxThemeProvider.class) {
                // The second null check under the lock lets only one thread construct the provider
                // and register it. Without it, two racing callers could each add a provider.
                if (null == sProvider) {
                    sProvider = new WnF1PdxThemeProvider();
                    // 添加自定义主题
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    private WnF1PdxThemeProvider() {

    }

    /**
     * Light styles return a drawable resource, and dark styles return a colour resource ID. Both
     * work with setBackgroundResource. Any style not listed returns 0.
     */
    public @DrawableRes int getCtrlBg() {
        int res = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                res = R.drawable.wnf1_shape_gradient_main_to_wn;
                break;
            case DARK:
            case BLACK:
                res = R.color.color_black_page_background;
                break;
        }
        return res;
    }

    /**
     * This returns a resolved colour value, not a resource ID. Any style not listed returns 0.
     */
    public @ColorInt int getCtrlTextColor() {
        int textColor = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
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
