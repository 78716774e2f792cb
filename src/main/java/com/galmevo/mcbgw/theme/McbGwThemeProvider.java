/*
 * Picks theme colors and drawable resources for the gateway screens. It does this through a lazily
 * created singleton that registers itself with the shared theme manager on first access. Each
 * getter switches on the inherited mThemeStyle. WHITE and LIGHT share one resource, and BLACK and
 * DARK share another.
 */
package com.galmevo.mcbgw.theme;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbgw.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class McbGwThemeProvider extends BaseWuThemeProvider {

    /**
     * Volatile so the double-checked locking in getProvider never hands another thread a partly
     * built instance.
     */
    private static volatile McbGwThemeProvider sProvider;

    /**
     * Private so instances come only from getProvider, which also registers them.
     */
    private McbGwThemeProvider() {
    }

    public static McbGwThemeProvider getProvider(){
        if (sProvider == null)
            synchronized (McbGwThemeProvider.class){
                // Re-checked inside the lock so two threads passing the outer check cannot both
                // create and register a provider.
                if (sProvider == null){
                    sProvider = new McbGwThemeProvider();
                    // Registration happens inside the lock right after creation, so the manager
                    // receives this singleton exactly once from here.
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        return sProvider;
    }

    /**
     * @return 获取多选时候，bottombar背景颜色
     */
    @ColorInt
    public int getSeltModeBgColor() {
        // Stays 0 for any theme style not listed below, and the other getters behave the same way.
        int bgColor = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                bgColor = ThemeManager.getColor(R.color.comm_main_dark);
                break;
            case BLACK:
            case DARK:
                bgColor = ThemeManager.getColor(R.color.black_theme_1A);
                break;
        }
        return bgColor;
    }

    /**
     * @return 圆角矩形背景color资源id
     */
    @DrawableRes
    public int getRectCornerItemBgRid() {
        int rectRid = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                rectRid = R.drawable.mbgw_shape_rect_corner_fill_white;
                break;
            case DARK:
            case BLACK:
                rectRid = R.drawable.mbgw_shape_rect_corner_fill_black;
                break;
        }
        return rectRid;
    }


    /**
     * @return 网关从设备item背景颜色资源id
     */
    @DrawableRes
    public int getGwSlaveItemBgRid() {
        int bgRid = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                bgRid = R.drawable.mbgw_shape_circle_white;
                break;
            case DARK:
            case BLACK:
                bgRid = R.drawable.mbgw_shape_circle_black;
                break;
        }
        return bgRid;
    }

    /**
     * @return radiobutton的字体颜色资源id
     */
    @DrawableRes
    public int getRabTextColor() {
        // The value comes from R.drawable (a selector resource id), not a resolved color, so
        // callers must load it as a resource.
        int rabTextColor = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                rabTextColor = R.drawable.mbgw_selector_color_main_white;
                break;
            case DARK:
            case BLACK:
                rabTextColor = R.drawable.mbgw_selector_color_main_black;
                break;
        }
        return rabTextColor;
    }

}
