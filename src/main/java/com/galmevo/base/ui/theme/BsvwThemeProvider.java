/*
 * Maps the current theme style to the resources for that look: WHITE and LIGHT share one set of
 * colors and drawables, and BLACK and DARK share another. Each getter reads the inherited
 * mThemeStyle at call time, so results follow theme changes and nothing is cached. Some getters
 * return raw resource IDs for the caller to resolve, while others resolve through ThemeManager and
 * return a ready color int or Drawable. One instance is created lazily and registered with
 * WuThemeManager as a custom provider when it is built.
 */
package com.galmevo.base.ui.theme;

import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;

import com.galmevo.base.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * Desc:
 *      主题样式提供者
 */
public class BsvwThemeProvider extends BaseWuThemeProvider {
    /**
     * Volatile so the double-checked lock in getProvider publishes the fully built instance to
     * other threads.
     */
    private static volatile BsvwThemeProvider sProvider;

    private BsvwThemeProvider() {
    }

    /**
     * Returns the one shared instance; the second null check inside the lock stops two racing
     * threads from both creating and registering a provider.
     */
    public static BsvwThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (BsvwThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new BsvwThemeProvider();
                    // Registration happens only here, once, when the instance is first built, so
                    // this provider is never added to WuThemeManager twice through this path.
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * Returns a resolved color int, not an ID; a style outside the four cases leaves colorId at 0
     * and yields 0.
     */
    public int getWeekSetNormalColor() {
        int colorId = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                colorId = R.color.comm_black_10;
                break;
            case BLACK:
            case DARK:
                colorId = R.color.comm_week_set_bg;
        }
        // 0 marks "no resource chosen", so ThemeManager is only asked to resolve a real ID.
        if (colorId != 0) {
            return ThemeManager.getColor(colorId);
        }
        return 0;
    }

    /**
     * Resolves colors from the theme library's own R class rather than this module's; a style that
     * matches no case returns 0.
     */
    @ColorInt
    public int getBlackLightestColor() {
        int color = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = ThemeManager.getColor(com.galmevo.theme.R.color.comm_black_5);
                break;
            case BLACK:
            case DARK:
                color = ThemeManager.getColor(com.galmevo.theme.R.color.black_theme_0D);
                break;
        }
        return color;
    }

    /**
     * Returns null when the style matches none of the cases.
     */
    public Drawable getGradientMainDrawable() {
        Drawable drawable = null;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                drawable = ThemeManager.getDrawable(R.drawable.bsvw_shape_sc_ap_config_bg);
                break;
            case BLACK:
            case DARK:
                drawable = ThemeManager.getDrawable(R.drawable.bsvw_shape_sc_ap_config_dark_bg);
        }
        return drawable;
    }

    public int getDevShortBgDialog() {
        // Starting from the light drawable makes it the fallback for any style that matches no
        // case, so this never returns 0.
        int res = R.drawable.bsvw_shape_dev_short;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                res = R.drawable.bsvw_shape_dev_short;
                break;
            case BLACK:
            case DARK:
                res = R.drawable.bsvw_shape_dev_short_black;
        }
        return res;
    }

    public int getDevShortTitleColor() {
        // Same pattern: the light color ID is the fallback for a style that matches no case.
        int color = R.color.color_light_bg_title;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = R.color.color_light_bg_title;
                break;
            case BLACK:
            case DARK:
                color = R.color.color_dark_bg_device;
        }
        return color;
    }

    public int getDevShortGotoTextColor() {
        int color = R.color.color_light_bg_device;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = R.color.color_light_bg_device;
                break;
            case BLACK:
            case DARK:
                color = R.color.color_dark_bg_offline_icon;
        }
        return color;
    }

    /**
     * Returns a color resource ID; the default branch makes the light variant the fallback, so
     * this never returns 0.
     */
    public int getCmpgTabIconColorRes() {
        int color;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = R.color.bsvw_color_tab_item_main_light;
                break;
            case BLACK:
            case DARK:
                color = R.color.bsvw_color_tab_item_main_dark;
                break;
            default:
                color = R.color.bsvw_color_tab_item_main_light;
                break;
        }
        return color;
    }

    /**
     * 主按钮阴影颜色
     */
    public int getMainColorShadowColor() {
        // Returns a color resource ID, or 0 for a style that matches no case.
        int color = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = R.color.shadow_main_light;
                break;
            case BLACK:
            case DARK:
                color = R.color.shadow_main_dark;
                break;
        }
        return color;
    }

    /**
     * 报警按钮阴影颜色
     */
    public int getAlarmColorShadowColor() {
        // Dark styles reuse the main shadow, so only light styles get a distinct alarm shadow.
        int color = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = R.color.shadow_alarm_light;
                break;
            case BLACK:
            case DARK:
                color = R.color.shadow_main_dark;
                break;
        }
        return color;
    }

    /**
     * 获取阴影颜色
     */
    public int getColorShadowColor(int nColor) {
        // In light styles the argument is returned unchanged, so nColor should be the same kind of
        // value as the dark branch returns, a color resource ID; for example, passing
        // R.color.shadow_alarm_light gives the same result as getAlarmColorShadowColor.
        int color = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = nColor;
                break;
            case BLACK:
            case DARK:
                color = R.color.shadow_main_dark;
                break;
        }
        return color;
    }

    /**
     * Color resource ID; dark styles reuse the main shadow color for disabled buttons.
     */
    public int getDisableBtnColor() {
        int color = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = R.color.color_light_bg_offline_icon;
                break;
            case BLACK:
            case DARK:
                color = R.color.shadow_main_dark;
                break;
        }
        return color;
    }

    /**
     * 灰色按钮背
     */
    public int getDisableBtnDrawable() {
        // Despite the variable name, these are drawable resource IDs, with 0 for a style that
        // matches no case.
        int color = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = R.drawable.bsvw_shape_state_round_disable;
                break;
            case BLACK:
            case DARK:
                color = R.drawable.bsvw_shape_state_round_disable_dark;
                break;
        }
        return color;
    }

    /**
     * 获取灰色的渐变渲染色
     */
    public int[] getDisableProgressColors() {
        // Builds a new two-entry array of literal ARGB ints on each call, or returns null for a
        // style that matches no case.
        int[] colorArray = null;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                colorArray = new int[] { 0xFFF0F5F8, 0xFFC5CEDA };
                break;
            case BLACK:
            case DARK:
                colorArray = new int[] { 0xFF3C424B, 0xFF1C1E22 };
                break;
        }
        return colorArray;
    }

    /**
     * Both style groups get the same three stops, but each call still builds a fresh array, so a
     * caller may change it without affecting later calls; null for a style that matches no case.
     */
    public int[] getMainProgressColors() {
        int[] colorArray = null;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                colorArray = new int[] { 0xFF1F5A92, 0xFF2896FF, 0xFF46BCFF };
                break;
            case BLACK:
            case DARK:
                colorArray = new int[] { 0xFF1F5A92, 0xFF2896FF, 0xFF46BCFF };
                break;
        }
        return colorArray;
    }

    public int getDisabShortExtraBtnDrawable() {
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                return R.drawable.bsvw_shape_state_round_extra_disab;
            case BLACK:
            case DARK:
                return R.drawable.bsvw_shape_state_round_extra_disab_dark;
        }
        // Reached only when the style matched no case.
        return 0;
    }

    /**
     * Drawable resource ID, or 0 for a style that matches no case.
     */
    public int getSpeechFloatBallBgRid() {
        int rid = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                rid = R.drawable.bsvw_shape_main_color_circle_stoke_white;
                break;
            case BLACK:
            case DARK:
                rid = R.drawable.bsvw_shape_main_color_circle_stoke_black;
                break;
        }
        return rid;
    }

    /**
     * Returns a resolved color int, unlike the shadow getters above that return IDs; dark styles
     * use shadow_home_dark here rather than shadow_main_dark.
     */
    public int getProgressIconShadowColor() {
        int color = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                color = ThemeManager.getColor(R.color.shadow_main_light);
                break;
            case BLACK:
            case DARK:
                color = ThemeManager.getColor(R.color.shadow_home_dark);
                break;
        }
        return color;
    }
}
