/*
 * Supplies theme-dependent drawable ids and colors for the mode controls, chosen by the inherited
 * mThemeStyle. The provider is a lazily created singleton. It registers itself with WuThemeManager
 * only when it is first built. LIGHT and WHITE share one set of resources and DARK and BLACK share
 * another. Any other style falls through to the default branch, where the getters return 0, or
 * null for the shader colors.
 */
package com.galmevo.commonaircon.theme;

import android.graphics.Color;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class CommonAirconProvider extends BaseWuThemeProvider {
    private static CommonAirconProvider sProvider;

    private CommonAirconProvider() {
    }

    /**
     * Double-checked locking means only the thread that builds the instance adds it to
     * WuThemeManager, so the provider is added once. Later calls skip the lock and return it.
     */
    public static CommonAirconProvider getProvider() {
        if (sProvider == null) {
            synchronized (CommonAirconProvider.class) {
                if (sProvider == null) {
                    sProvider = new CommonAirconProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * Callers must handle a resource id of 0 for styles outside the four handled here.
     */
    public int getModeDisableShapeRid() {
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmac_shape_round_mode_disable;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmac_shape_round_mode_disable_black;
                break;
            default:
                break;
        }
        return resId;
    }

    public int getModeOffShapeRid() {
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmac_shape_round_mode_off;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmac_shape_round_mode_off_black;
                break;
            default:
                break;
        }
        return resId;
    }

    /**
     * Returns the same color as the first entry of getModeOffShaderColors for the current style.
     */
    public int getModeOffFilterColor(){
        int color = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                color = ThemeManager.getColor(R.color.cmac_prog_mode_off_start);
                break;
            case DARK:
            case BLACK:
                color = ThemeManager.getColor(R.color.cmac_prog_mode_off_black_start);
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * Returns a start and end pair for a two-stop gradient, or null for unlisted styles.
     */
    public int[] getModeOffShaderColors() {
        int[] twoColor = null;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                twoColor = new int[]{ThemeManager.getColor(R.color.cmac_prog_mode_off_start),
                        ThemeManager.getColor(R.color.cmac_prog_mode_off_end)};
                break;
            case DARK:
            case BLACK:
                twoColor = new int[]{ThemeManager.getColor(R.color.cmac_prog_mode_off_black_start),
                        ThemeManager.getColor(R.color.cmac_prog_mode_off_black_end)};
                break;
            default:
                break;
        }
        return twoColor;
    }

    /**
     * Light styles give each mode its own end color. Dark styles give black_60 whatever the mode
     * is. With power off, or with a light style and a mode outside 0 to 4, the result is 0.
     */
    public int getModeShadowColor(boolean isPowerOn, byte curMode) {
        int shadowColor = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                if (isPowerOn) {
                    // mode values: 0 auto, 1 cold, 2 aref, 3 wind, 4 hot
                    switch (curMode) {
                        case 4:
                            shadowColor = ThemeManager.getColor(R.color.cmac_btn_mode_hot_end);
                            break;
                        case 1:
                            shadowColor = ThemeManager.getColor(R.color.cmac_btn_mode_cold_end);
                            break;
                        case 0:
                            shadowColor = ThemeManager.getColor(R.color.cmac_btn_mode_auto_end);
                            break;
                        case 3:
                            shadowColor = ThemeManager.getColor(R.color.cmac_btn_mode_wind_end);
                            break;
                        case 2:
                            shadowColor = ThemeManager.getColor(R.color.cmac_btn_mode_aref_end);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case DARK:
            case BLACK:
                if (isPowerOn) {
                    shadowColor = ThemeManager.getColor(R.color.comm_black_60);
                }
                break;
            default:
                break;
        }
        return shadowColor;
    }

    /**
     * For light styles, this keeps the red, green and blue of getModeShadowColor and sets the
     * alpha to 0x33, which is about 20 percent opacity. If that call returned 0 for an unknown
     * mode, the result is argb(0x33, 0, 0, 0), a faint black rather than 0.
     */
    public int getModeProgressShadowColor(boolean isPowerOn, byte curMode) {
        int shadowColor = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                if (isPowerOn) {
                    int endColor = getModeShadowColor(isPowerOn, curMode);
                    shadowColor = Color.argb(0x33, Color.red(endColor), Color.green(endColor), Color.blue(endColor));
                }
                break;
            case DARK:
            case BLACK:
                if (isPowerOn) {
                    shadowColor = ThemeManager.getColor(R.color.comm_black_60);
                }
                break;
            default:
                break;
        }
        return shadowColor;
    }

    /**
     * Only dark styles get a wind-direction shadow, and light styles get 0.
     */
    public int getModeWindDirShadowColor(){
        int color = 0;
        switch (mThemeStyle) {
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
