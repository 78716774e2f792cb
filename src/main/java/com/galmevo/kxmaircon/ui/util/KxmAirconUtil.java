/*
 * Maps an air-conditioner mode byte to display resources: one method picks a drawable, and the
 * other two pick a themed string through ThemeManager. The three are independent static lookups
 * with no shared state. Each falls back to a default for any byte it does not list, so the switch
 * never leaves the result unset.
 */
package com.galmevo.kxmaircon.ui.util;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.kxmaircon.R;

public final class KxmAirconUtil {
    /**
     * Cases 0 to 5 each pick their own drawable, and any other byte, negative ones included,
     * reuses the case-0 drawable. The result is a one-element array; for example, mode 3 gives an
     * array whose only entry is the case-3 drawable.
     */
    public static int[] parseModeIcon(byte mode) {
        int resId;
        switch (mode) {
            case 0:
                resId = R.drawable.cmac_colorful_ic_mode_auto;
                break;
            case 1:
                resId = R.drawable.cmac_colorful_ic_mode_cold;
                break;
            case 2:
                resId = R.drawable.cmac_colorful_ic_fengpan_hot;
                break;
            case 3:
                resId = R.drawable.cmac_colorful_ic_dinuan_hot;
                break;
            case 4:
                resId = R.drawable.cmac_colorful_ic_fengpan_dinuan_hot;
                break;
            case 5:
                resId = R.drawable.cmac_colorful_ic_xingfeng;
                break;
            default:
                resId = R.drawable.cmac_colorful_ic_mode_auto;
                break;
        }
        return new int[] {resId};
    }

    /**
     * Only 1, 2 and 3 have their own strings, so 0 and every other byte land in the default and
     * mode 0 reads the same as mode 4.
     */
    public static String parseCtrlModeDesc(byte mode) {
        String str;
        switch(mode) {
            case 1:
                str = ThemeManager.getString(R.string.kmac_mode_cold);
                break;
            case 2:
                str = ThemeManager.getString(R.string.kmac_ctrl_hot_fan);
                break;
            case 3:
                str = ThemeManager.getString(R.string.kmac_ctrl_hot_water);
                break;
            default:
                str = ThemeManager.getString(R.string.kmac_ctrl_hot_water_fan);
                break;
        }
        return str;
    }

    /**
     * Same branching as parseCtrlModeDesc but with the kmac_mode_ strings, so adding a mode means
     * adding a case in both methods.
     */
    public static String parseModeDesc(byte mode) {
        String str;
        switch(mode) {
            case 1:
                str = ThemeManager.getString(R.string.kmac_mode_cold);
                break;
            case 2:
                str = ThemeManager.getString(R.string.kmac_mode_hot_fan);
                break;
            case 3:
                str = ThemeManager.getString(R.string.kmac_mode_hot_water);
                break;
            default:
                str = ThemeManager.getString(R.string.kmac_mode_hot_water_fan);
                break;
        }
        return str;
    }
}
