/*
 * Supplies theme-dependent drawables for this module through one lazily created instance, which
 * registers itself with the shared theme manager when it is created.
 */
package com.galmevo.wukong.theme;

import android.support.annotation.DrawableRes;

import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;
import com.galmevo.wukong.R;

/**
 * @Description:悟控主题样式提供者
 */
public class WuKongThemeProvider extends BaseWuThemeProvider {

    private static volatile WuKongThemeProvider sProvider;

    private WuKongThemeProvider() {
        super();
    }

    /**
     * Double-checked locking on the volatile field builds the instance and registers it with
     * WuThemeManager only once, even when several threads make the first call.
     */
    public static WuKongThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (WuKongThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new WuKongThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    @DrawableRes
    public int getStbBtnOkBg() {
        int rid = 0;
        // WHITE and LIGHT styles get the light OK selector, and DARK and BLACK get the dark one;
        // any other style leaves rid at 0.
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                rid = R.drawable.wukg_selector_stb_ok;
                break;
            case DARK:
            case BLACK:
                rid = R.drawable.wukg_selector_stb_ok_dark;
                break;
            default:
                break;
        }
        return rid;
    }
}
