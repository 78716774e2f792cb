/*
 * Lazily creates one shared curtain theme provider and registers it with the WuThemeManager when
 * it is first built. It then picks curtain drawables and colors from the inherited mThemeStyle.
 * WHITE and LIGHT share one set of resources, and DARK and BLACK share another. Any other style
 * yields a null drawable or color 0.
 */
package com.galmevo.curtain.theme;

import android.graphics.drawable.Drawable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * @desc : 窗帘自定义主题
 */
public class CurtainThemeProvider extends BaseWuThemeProvider {

    /**
     * volatile makes the double-checked locking in getProvider publish a fully constructed
     * instance to other threads.
     */
    volatile private static CurtainThemeProvider sProvider = null;

    private CurtainThemeProvider() {
    }

    public static CurtainThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (CurtainThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new CurtainThemeProvider();
                    // Registration sits inside the locked, second null check, so the provider is
                    // added to the manager at most once.
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * 获取窗帘设置类型按钮的背景资源
     */
    public Drawable getTypeBtnBgColor() {
        Drawable drawable = null;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                drawable = ThemeManager.getDrawable(R.drawable.crtn_selector_set_type_btn_white);
                break;
            case DARK:
            case BLACK:
                drawable = ThemeManager.getDrawable(R.drawable.crtn_selector_set_type_btn_dark);
                break;
            default:
                break;
        }
        return drawable;
    }

    /**
     * 设备快捷方式界面进度条阴影颜色
     * @return ARGB 格式颜色值
     */
    public int getDevShortProgressShadowColor() {
        // Stays 0 for any style outside the four handled cases.
        int color = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = ThemeManager.getColor(R.color.crtn_prog_shadow_color);
                break;
            case DARK:
            case BLACK:
                color = ThemeManager.getColor(R.color.comm_black_60);
                break;
            default:
                break;
        }
        return color;
    }
}
