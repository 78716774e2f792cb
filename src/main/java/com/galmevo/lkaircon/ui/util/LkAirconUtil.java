/*
 * Maps single-byte air-conditioner status codes to display text and icon resources. Each method
 * switches on codes 0, 1 and 2, and any other value falls back to the code-0 entry, so an unknown
 * code still gets a label or icon.
 */
package com.galmevo.lkaircon.ui.util;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lkaircon.R;

public final class LkAirconUtil {

    /**
     * Codes 0, 1 and 2 select the hot, cold and aeration strings through ThemeManager. Any other
     * byte, such as 5 or -1, gets the hot string, the same as 0.
     */
    public static String parseRunMode(byte mode) {
        String str;
        switch (mode) {
            case 0:
                str = ThemeManager.getString(R.string.cmac_mode_hot);
                break;
            case 1:
                str = ThemeManager.getString(R.string.cmac_mode_cold);
                break;
            case 2:
                str = ThemeManager.getString(R.string.cmac_mode_aeration);
                break;
            default:
                str = ThemeManager.getString(R.string.cmac_mode_hot);
                break;
        }
        return str;
    }

    /**
     * Codes 0, 1 and 2 select the low, mid and high wind strings. Unknown codes show the low
     * string.
     */
    public static String parseWindSpeed(byte windSpeed) {
        String str;
        switch (windSpeed) {
            case 0:
                str = ThemeManager.getString(R.string.lkac_wind_low);
                break;
            case 1:
                str = ThemeManager.getString(R.string.lkac_wind_mid);
                break;
            case 2:
                str = ThemeManager.getString(R.string.lkac_wind_high);
                break;
            default:
                str = ThemeManager.getString(R.string.lkac_wind_low);
                break;
        }
        return str;
    }

    /**
     * Codes 0, 1 and 2 select the constant-temperature, low-consumption and leave-home strings.
     * Unknown codes show the code-0 string.
     */
    public static String parseWorkMode(byte workMode) {
        String str;
        switch (workMode) {
            case 0:
                str = ThemeManager.getString(R.string.lkac_const_temp);
                break;
            case 1:
                str = ThemeManager.getString(R.string.lkac_low_consumption);
                break;
            case 2:
                str = ThemeManager.getString(R.string.lkac_leave_home);
                break;
            default:
                str = ThemeManager.getString(R.string.lkac_const_temp);
                break;
        }
        return str;
    }

    /**
     * Uses the same code table as parseRunMode, so the icon matches the label. The single drawable
     * id is wrapped in a one-element array; for example, code 1 gives {cold icon id}.
     */
    public static int[] parseModeIcon(byte mode) {
        int resId;
        switch(mode) {
            case 0:
                resId = R.drawable.cmac_colorful_ic_mode_hot;
                break;
            case 1:
                resId = R.drawable.cmac_colorful_ic_mode_cold;
                break;
            case 2:
                resId = R.drawable.cmac_colorful_ic_mode_aeration;
                break;
            default:
                resId = R.drawable.cmac_colorful_ic_mode_hot;
                break;
        }
        return new int[]{resId};
    }
}
