/*
 * Turns raw air-conditioner state codes (power flag, mode, fan speed, wind direction,
 * temperatures) into themed display strings and drawable ids. Text comes from ThemeManager and
 * temperatures are formatted by UiUtils.TempHum. Every method is static and keeps no state. Each
 * switch first assigns a default value, so any unknown code falls back to the first option of that
 * group.
 */
package com.galmevo.commonaircon.ui.utils;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.R;

/**
 * 空调UI显示需要用到的一些功能函数
 */
public final class AcUiUtil {

    /**
     * Picks the themed power-on or power-off string from the flag alone.
     */
    public static String parsePowerDesc(boolean onoff) {
        return onoff ? ThemeManager.getString(R.string.cmac_power_on)
                : ThemeManager.getString(R.string.cmac_power_off);
    }

    /**
     * Appends the unit straight after the display value with no separator, so the result is the
     * value followed by the unit symbol.
     */
    public static String parseTempDesc(byte cenTemp) {
        return UiUtils.TempHum.getDisplayTemp(cenTemp) + UiUtils.TempHum.getTempUnit();
    }

    /**
     * Mode codes map as 0 auto, 1 cold, 2 hum, 3 wind, 4 hot. Any other value keeps the auto icon
     * from the initialiser. The result is always a one-element array.
     */
    public static int[] parseModeIcon(byte mode) {
        int icon = R.drawable.cmac_colorful_ic_mode_auto;
        switch (mode) {
            case 0:
                icon = R.drawable.cmac_colorful_ic_mode_auto;
                break;
            case 1:
                icon = R.drawable.cmac_colorful_ic_mode_cold;
                break;
            case 4:
                icon = R.drawable.cmac_colorful_ic_mode_hot;
                break;
            case 2:
                icon = R.drawable.cmac_colorful_ic_mode_hum;
                break;
            case 3:
                icon = R.drawable.cmac_colorful_ic_mode_wind;
                break;
            default:
                break;
        }
        return new int[]{icon};
    }

    /**
     * Uses the same code mapping as parseModeIcon but returns the themed mode name; unknown codes
     * return the auto string.
     */
    public static String parseModeDesc(byte mode) {
        String desc = ThemeManager.getString(R.string.cmac_mode_auto);
        switch (mode) {
            case 0:
                desc = ThemeManager.getString(R.string.cmac_mode_auto);
                break;
            case 1:
                desc = ThemeManager.getString(R.string.cmac_mode_cold);
                break;
            case 4:
                desc = ThemeManager.getString(R.string.cmac_mode_hot);
                break;
            case 2:
                desc = ThemeManager.getString(R.string.cmac_mode_hum);
                break;
            case 3:
                desc = ThemeManager.getString(R.string.cmac_mode_wind);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * Fan codes map as 0 auto, 1 high, 2 middle, 3 low, so a higher code means a lower speed.
     * Unknown codes keep the auto string.
     */
    public static String parseWindDesc(byte wind) {
        String desc = ThemeManager.getString(R.string.cmac_wind_auto);
        switch (wind) {
            case 0:
                desc = ThemeManager.getString(R.string.cmac_wind_auto);
                break;
            case 1:
                desc = ThemeManager.getString(R.string.cmac_wind_high);
                break;
            case 3:
                desc = ThemeManager.getString(R.string.cmac_wind_low);
                break;
            case 2:
                desc = ThemeManager.getString(R.string.cmac_wind_middle);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * Code 0 gives cmac_open_wind_dir and 1 gives cmac_close_wind_dir. Any other value returns the
     * open string, because that is the initial value.
     */
    public static String parseWindDirShortDesc(byte winDir) {
        String desc = ThemeManager.getString(R.string.cmac_open_wind_dir);
        switch (winDir) {
            case 0:
                desc = ThemeManager.getString(R.string.cmac_open_wind_dir);
                break;
            case 1:
                desc = ThemeManager.getString(R.string.cmac_close_wind_dir);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * Code 0 gives cmac_wind_dir_auto and 1 gives cmac_wind_dir; any other value keeps the auto
     * string.
     */
    public static String parseWindDirDesc(byte winDir) {
        String desc = ThemeManager.getString(R.string.cmac_wind_dir_auto);
        switch (winDir) {
            case 0:
                desc = ThemeManager.getString(R.string.cmac_wind_dir_auto);
                break;
            case 1:
                desc = ThemeManager.getString(R.string.cmac_wind_dir);
                break;
            default:
                break;
        }
        return desc;
    }

    /**
     * Builds a one-line status string. When on, it writes the mode name, and for mode 1 or 4 it
     * adds two spaces and modeTemp. When off, it writes only the power-off text. If showRoomTemp
     * is set, it then appends four spaces, the room-temp label and roomTemp. For example, on with
     * mode 4 and the room shown gives hot, two spaces, target temp, four spaces, label, room temp.
     * If the device is on and the mode is unknown, nothing is added for the mode, so the result is
     * either empty or starts with the four spaces.
     */
    public static String buildItemStatDesc(boolean isOnOff, int mode, int modeTemp, int roomTemp, boolean showRoomTemp) {
        StringBuilder descBuilder = new StringBuilder();
        if (isOnOff) {
            switch (mode) {
                case 0:
                    descBuilder.append(ThemeManager.getString(R.string.cmac_mode_auto));
                    break;
                case 1:
                    descBuilder.append(ThemeManager.getString(R.string.cmac_mode_cold));
                    descBuilder.append("  ");
                    descBuilder.append(UiUtils.TempHum.getCentTempDesc(modeTemp));
                    break;
                case 4:
                    descBuilder.append(ThemeManager.getString(R.string.cmac_mode_hot));
                    descBuilder.append("  ");
                    descBuilder.append(UiUtils.TempHum.getCentTempDesc(modeTemp));
                    break;
                case 2:
                    descBuilder.append(ThemeManager.getString(R.string.cmac_mode_hum));
                    break;
                case 3:
                    descBuilder.append(ThemeManager.getString(R.string.cmac_mode_wind));
                    break;
                default:
                    break;
            }
        } else {
            descBuilder.append(ThemeManager.getString(R.string.cmac_power_off));
        }
        if (showRoomTemp) {
            descBuilder.append("    ");
            descBuilder.append(ThemeManager.getString(R.string.cmac_room_temp));
            descBuilder.append(UiUtils.TempHum.getCentTempDesc(roomTemp));
        }
        return descBuilder.toString();
    }
}
