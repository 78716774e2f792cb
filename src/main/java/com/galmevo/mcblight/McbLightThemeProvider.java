/*
 * Provides theme-dependent drawables for the light remote screens as one lazily created,
 * process-wide instance. getProvider() creates it under a class lock and registers it with
 * WuThemeManager once. The getters pick a resource from the inherited mThemeStyle.
 */
package com.galmevo.mcblight;

import android.support.annotation.DrawableRes;

import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * 主题提供者
 */
public class McbLightThemeProvider extends BaseWuThemeProvider {
    /**
     * volatile lets the unlocked null check in getProvider() safely see an instance fully built by
     * another thread.
     */
    private static volatile McbLightThemeProvider sProvider;

    private McbLightThemeProvider() {
    }

    public static McbLightThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (McbLightThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new McbLightThemeProvider();
                    // Registration happens only on the thread that creates the instance, so the
                    // theme manager receives it exactly once.
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    @DrawableRes
    public int getRmtPowerBg() {
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                return R.drawable.mlgt_select_circle_white_or_light;
            case BLACK:
            case DARK:
                return R.drawable.mlgt_select_circle_white_or_light_dark;
        }
        // Any theme style other than the four listed yields 0, i.e. no drawable resource.
        return 0;
    }

    @DrawableRes
    public int getRmtImgBg() {
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                return R.drawable.mlgt_select_corner_white_or_light;
            case BLACK:
            case DARK:
                return R.drawable.mlgt_select_corner_white_or_light_dark;
        }
        // Same fallback as getRmtPowerBg: an unlisted style returns 0.
        return 0;
    }
}
