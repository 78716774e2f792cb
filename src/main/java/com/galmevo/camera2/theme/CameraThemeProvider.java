/*
 * Maps the inherited theme style to camera button drawables and colors, so views can restyle
 * themselves for each theme. A single instance is created lazily and registered with the Wu theme
 * manager at that moment, so the manager and its callers share one object whose mThemeStyle
 * decides every getter's answer. LIGHT and WHITE share one branch and BLACK and DARK share the
 * other; any other style leaves the result at 0.
 */
package com.galmevo.camera2.theme;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.camera2.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * 主题提供者，返回定义的主题的一些属性值
 */
public class CameraThemeProvider extends BaseWuThemeProvider {
    private CameraThemeProvider(){};

    /**
     * volatile, so the double-checked locking in getProvider publishes a fully constructed
     * instance to other threads.
     */
    private static volatile CameraThemeProvider sProvider;
    public static CameraThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (CameraThemeProvider.class) {
                // The second null check inside the lock stops two racing threads from each
                // creating and registering a provider; registration only happens together with
                // creation, so it occurs once.
                if (sProvider == null) {
                    sProvider = new CameraThemeProvider();
                    // 添加到 Wu 主题管理器中
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * 获取Camera通用的普通按钮的背景
     * @return          selector background
     */
    public @DrawableRes int getCameraNormalBtnBg() {
        // Stays 0 when mThemeStyle matches none of the four cases, so an unmatched style returns 0
        // instead of a drawable id.
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                resId = R.drawable.camr2_selector_circle_btn_bg_black10;
                break;
            case BLACK:
            case DARK:
                resId = R.drawable.camr2_selector_circle_btn_bg_black10_dark;
                break;
        }
        return resId;
    }

    /**
     * 获取Camera通用的中间大按钮的背景色
     * @return          返回selector background
     */
    public @DrawableRes int getCameraCenterBtnBg() {
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                resId = R.drawable.camr2_selector_circle_single_btn_layer_bg;
                break;
            case BLACK:
            case DARK:
                resId = R.drawable.camr2_selector_circle_single_btn_layer_bg_dark;
                break;
        }
        return resId;
    }

    /**
     * 获取Camera通用的普通按钮的前景色
     */
    public @ColorRes int getCameraNormalBtnColor() {
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                resId = R.color.comm_black_40;
                break;
            case BLACK:
            case DARK:
                resId = R.color.comm_white;
                break;
        }
        return resId;
    }

    /**
     * 获取Camera通用的中间大按钮的前景色
     */
    public @ColorRes int getCameraCenterBtnColor() {
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                resId = R.color.comm_white_60;
                break;
            case BLACK:
            case DARK:
                resId = R.color.comm_white;
                break;
        }
        return resId;
    }

    /**
     * 获取Camera随主题变化的颜色值
     */
    public @ColorRes int getThemeToColor() {
        // The dark branch stores the literal 0xFFFFFFFF, which is opaque white as an ARGB int, not
        // an R.color id; the light branch stores what ThemeManager.getColor returns for
        // comm_black, not the id itself.
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                resId = ThemeManager.getColor(R.color.comm_black);
                break;
            case BLACK:
            case DARK:
                resId = 0xFFFFFFFF;
                break;
        }
        return resId;
    }
}
