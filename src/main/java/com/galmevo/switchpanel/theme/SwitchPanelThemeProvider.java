/*
 * Supplies drawable and color resource ids for switch-panel controls that follow the current light
 * or dark theme style. A single instance is created lazily with double-checked locking on the
 * volatile field, and it is registered with WuThemeManager inside the lock, so registration
 * happens only for the one instance created. Each getter maps mThemeStyle, inherited from the base
 * provider, to a resource.
 */
package com.galmevo.switchpanel.theme;

import android.support.annotation.DrawableRes;

import com.galmevo.switchpanel.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class SwitchPanelThemeProvider extends BaseWuThemeProvider {
    private static volatile SwitchPanelThemeProvider sProvider;

    private SwitchPanelThemeProvider() {}

    public static SwitchPanelThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (SwitchPanelThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new SwitchPanelThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * 获取联动控制按钮背景
     */
    @DrawableRes
    public int getUnionCtrlBg() {
        int bg = 0;
        // LIGHT and WHITE share one resource and DARK and BLACK share the other; any other style
        // leaves bg at 0, which is not a valid resource id.
        switch(mThemeStyle) {
            case LIGHT:
            case WHITE:
                bg = R.drawable.swpn_selector_oval_nor_black10_pre_mainlight_sel_main;
                break;
            case DARK:
            case BLACK:
                bg = R.drawable.swpn_selector_oval_nor_white10_pre_mainlight_sel_main;
                break;
        }

        return bg;
    }

    /**
     * 获取short关闭按钮背景
     */
    @DrawableRes
    public int getShortOffBg() {
        int bg = 0;
        switch(mThemeStyle) {
            case LIGHT:
            case WHITE:
                bg = R.drawable.swpn_dev_short_off_white;
                break;
            case DARK:
            case BLACK:
                bg = R.drawable.swpn_dev_short_off_black;
                break;
        }

        return bg;
    }

    /**
     * 获取short风扇关闭按钮背景
     */
    @DrawableRes
    public int getShortFanOffBg() {
        // Uses the same style mapping as getShortOffBg, but returns the fan variant of the off
        // button.
        int bg = 0;
        switch(mThemeStyle) {
            case LIGHT:
            case WHITE:
                bg = R.drawable.swpn_dev_fan_short_off_white;
                break;
            case DARK:
            case BLACK:
                bg = R.drawable.swpn_dev_fan_short_off_black;
                break;
        }

        return bg;
    }

    /**
     * 获取short关闭按钮文字颜色
     */
    public int getShortOffTextBg() {
        // Despite the method name, this returns a color resource id rather than a drawable, so
        // callers must resolve it as a color; unmatched styles return 0.
        int bg = 0;
        switch(mThemeStyle) {
            case LIGHT:
            case WHITE:
                bg = R.color.swpn_short_color_close_text_w;
                break;
            case DARK:
            case BLACK:
                bg = R.color.swpn_short_color_close_text_b;
                break;
        }

        return bg;
    }
}
