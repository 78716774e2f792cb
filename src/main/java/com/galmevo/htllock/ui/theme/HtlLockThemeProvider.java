/*
 * Supplies drawables that change with the app theme. getProvider lazily creates a single shared
 * instance and registers it with the theme manager when it is created. Lookups then read
 * mThemeStyle, which comes from the base provider.
 */
package com.galmevo.htllock.ui.theme;

import android.support.annotation.DrawableRes;

import com.galmevo.htllock.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.WuThemeStyle;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * 智能锁页面随主题变化的资源
 */
public class HtlLockThemeProvider extends BaseWuThemeProvider {
    private static volatile HtlLockThemeProvider sProvider;

    private HtlLockThemeProvider() {
    }

    public static HtlLockThemeProvider getProvider() {
        // Double-checked locking on a volatile field, so the provider is built and registered with
        // WuThemeManager only once even when several threads call at the same time.
        if (sProvider == null) {
            synchronized (HtlLockThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new HtlLockThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * 用户详情页"添加/编辑"按钮的背景: 深色主题用浅色边框
     */
    @DrawableRes
    public int getUserDetailEditShapeRid() {
        // DARK and BLACK share the drawable with the light border, and every other style gets the
        // default one.
        if (mThemeStyle == WuThemeStyle.DARK || mThemeStyle == WuThemeStyle.BLACK) {
            return R.drawable.hlck_shape_user_edit_black;
        }
        return R.drawable.hlck_shape_user_edit;
    }
}
