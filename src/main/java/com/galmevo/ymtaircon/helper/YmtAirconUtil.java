/*
 * Static helpers that turn the numeric codes of the ymt devices into display text and back. They
 * map a fan gear to wind text, a mode byte to mode text in two wordings, and mode text back to a
 * mode byte. They also check PM2.5 support against a sentinel value. Text lookups go through
 * ThemeManager, except in getWindStr, which reads strings from ShareData.sAppContext.
 */
package com.galmevo.ymtaircon.helper;

import android.content.Context;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.ymtaircon.R;

public class YmtAirconUtil {
    /**
     * Gears 1 to 3 give low, mid and high, and 4 gives auto; any other value, such as 0, keeps the
     * auto string set before the switch. ShareData.sAppContext must already be set.
     */
    public static String getWindStr(int gear){
        Context context = ShareData.sAppContext;
        String strEnd = context.getString(R.string.ymac_wind_auto);
        switch (gear) {
            case 4:
                strEnd = context.getString(R.string.ymac_wind_auto);
                break;
            case 3:
                strEnd = context.getString(R.string.ymac_wind_hi);
                break;
            case 2:
                strEnd = context.getString(R.string.ymac_wind_mid);
                break;
            case 1:
                strEnd = context.getString(R.string.ymac_wind_low);
                break;
        }
        return strEnd;
    }

    public static String parseCtrlModeDesc(byte mode) {
        // Control wording: an unknown code falls back to the kmac_ctrl_hot_water_fan text. Codes 2
        // to 4 use kmac_ctrl strings, while 1 uses kmac_mode_cold and 5 uses the fresh-air text.
        String modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_ctrl_hot_water_fan);
        switch (mode) {
            case 1:
                modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold);
                break;
            case 2:
                modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_ctrl_hot_fan);
                break;
            case 3:
                modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_ctrl_hot_water);
                break;
            case 4:
                modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_ctrl_hot_water_fan);
                break;
            case 5:
                modeDesc = ThemeManager.getString(R.string.ymac_mode_fresh);
                break;
        }
        return modeDesc;
    }

    public static String parseModeDesc(byte mode) {
        // Same codes as parseCtrlModeDesc but with kmac_mode strings; an unknown code such as 0
        // returns the kmac_mode_hot_water_fan text.
        String modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan);
        switch (mode) {
            case 1:
                modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_cold);
                break;
            case 2:
                modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_fan);
                break;
            case 3:
                modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water);
                break;
            case 4:
                modeDesc = ThemeManager.getString(com.galmevo.kxmaircon.R.string.kmac_mode_hot_water_fan);
                break;
            case 5:
                modeDesc = ThemeManager.getString(R.string.ymac_mode_fresh);
                break;

        }
        return modeDesc;
    }

    public static byte getModeByDesc(String modeDesc) {
        // Inverse of parseModeDesc, matched by string equality against the localized texts. For
        // example, the fresh-air text returns 5, while a null or unmatched string returns 1.
        byte mode = 1;
        if(ThemeManager.getString(R.string.kmac_mode_cold).equals(modeDesc)) {
            mode = 1;
        } else if(ThemeManager.getString(R.string.kmac_mode_hot_fan).equals(modeDesc)) {
            mode = 2;
        } else if(ThemeManager.getString(R.string.kmac_mode_hot_water).equals(modeDesc)) {
            mode = 3;
        } else if(ThemeManager.getString(R.string.kmac_mode_hot_water_fan).equals(modeDesc)) {
            mode = 4;
        } else if(ThemeManager.getString(R.string.ymac_mode_fresh).equals(modeDesc)) {
            mode = 5;
        }
        return mode;
    }

    /**
     * Sentinel checked by getXfSupportPm25; a reading equal to it (32768) makes the device classes
     * leave out PM2.5 text.
     */
    public static final int PM25_DISABLE = 0X8000;

    /**
     * True for every value except PM25_DISABLE; 0 passes, so a zero reading is still displayed.
     */
    public static boolean getXfSupportPm25(int pm25) {
        return PM25_DISABLE != pm25;
    }
}
