/*
 * Turns the device's raw history records into display text and list-row data for the shared
 * history screens. checkHisItem acts as the filter: it drops records whose type code is outside
 * the known set and marks timestamps below a fixed threshold as -1, and the other entry points
 * format what is left. The one-line description and the list row both take their text from the
 * same two static helpers: getStateDesc for power, mode and temperature, and getDevTypeMsg for the
 * cause of the record. Changing either helper therefore changes both views.
 */
package com.galmevo.wukong.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.data.ClibWukongHisRecdItem;

public class WukongHisRecdParser implements IHisRecdParser<ClibWukongHisRecdItem> {
    /**
     * Joins the state text and the cause text with two spaces. For an unknown type the cause text
     * is empty, so the result ends with the two spaces.
     */
    @Override
    public String parseHisItemDesc(ClibWukongHisRecdItem item) {
        StringBuilder sb = new StringBuilder();
        sb.append(getStateDesc(item.mOnOff, item.mMode, item.mTemp)).append("  ");
        sb.append(getDevTypeMsg(item.mType));
        return sb.toString();
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibWukongHisRecdItem item) {
        // The timestamp given here may be the -1 set by checkHisItem. The time line keeps only
        // hours, minutes and seconds, with no date part.
        HisRecordLvItemData data = new HisRecordLvItemData(item.mTimeStamp);
        // 加入时间戳和类型
        data.itemTimeStamp = new SpannableString(SysUtils.Time.getFormatTime("HH:mm:ss", item.mTimeStamp) + " " + getDevTypeMsg(item.mType));
        // 加入开关状态图片和描述
        data.itemTypeDesc = ThemeManager.getString(item.mOnOff ? R.string.hsry_desc_on : R.string.hsry_desc_off);
        data.itemTypeDrawable = getDevTypeDrawableRid(item);
        // 加入描述
        data.itemDesc = new SpannableString(getStateDesc(item.mOnOff, item.mMode, item.mTemp));
        return data;
    }

    /**
     * Returning null rejects the record. Otherwise the same object is returned, and its timestamp
     * may have been changed in place.
     */
    @Override
    public ClibWukongHisRecdItem checkHisItem(ClibWukongHisRecdItem item) {
        // Accepted type codes are 11 through 21 and 23. Code 22 and every other value reach the
        // default branch and are rejected; these are the same codes that getDevTypeMsg and
        // getDevTypeDrawableRid map to text and colors.
        switch (item.mType) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 23:
                break;
            default:
                return null;
        }

        // The record is kept with a timestamp of -1 rather than dropped, so consumers must handle
        // a negative timestamp.
        if (item.mTimeStamp < 946656000) {
            // 2000年之前(东八区)的时间戳当成无效处理
            item.mTimeStamp = -1;
        }
        return item;
    }

    /**
     * Picks a colored drawable by cause code. Codes 19 and 23 share both a text and a color. Codes
     * 12 and 13, and codes 20 and 21, share a color even though their texts differ. Any other code
     * gets the black drawable.
     */
    public int getDevTypeDrawableRid(ClibWukongHisRecdItem item) {
        int resId;
        switch (item.mType) {
            case 11:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
                break;
            case 12:
            case 13:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET);
                break;
            case 14:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.GREEN);
                break;
            case 15:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_YELLOW);
                break;
            case 16:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.WHITE);
                break;
            case 17:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BROWN);
                break;
            case 18:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                break;
            case 19:
            case 23:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.DEEP_BLUE);
                break;
            case 20:
            case 21:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_GREEN);
                break;
            default:
                resId = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLACK);
                break;
        }
        return resId;
    }

    /**
     * Static, so callers can format a cause without an instance. Unknown codes give the empty
     * string rather than null.
     */
    public static String getDevTypeMsg(byte type) {
        String msg = "";
        switch (type) {
            case 11:
                msg = ThemeManager.getString(R.string.wukg_alarm_timer);
                break;
            case 12:
                msg = ThemeManager.getString(R.string.wukg_alarm_remote);
                break;
            case 13:
                msg = ThemeManager.getString(R.string.wukg_alarm_smart_temp);
                break;
            case 14:
                msg = ThemeManager.getString(R.string.wukg_alarm_smart_curve);
                break;
            case 15:
                msg = ThemeManager.getString(R.string.wukg_alarm_smart_off);
                break;
            case 16:
                msg = ThemeManager.getString(R.string.wukg_alarm_smart_on);
                break;
            case 17:
                msg = ThemeManager.getString(R.string.wukg_alarm_recover_state);
                break;
            case 18:
                msg = ThemeManager.getString(R.string.wukg_alarm_client_phone);
                break;
            case 19:
            case 23:
                msg = ThemeManager.getString(R.string.wukg_alarm_linkage);
                break;
            case 20:
                msg = ThemeManager.getString(R.string.wukg_alarm_current_detect);
                break;
            case 21:
                msg = ThemeManager.getString(R.string.wukg_alarm_cloud);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * Builds the power-on word, a separator, the mode word, a separator and the temperature text;
     * when onoff is false it builds only the power-off word. Example: onoff true, mode 1 and
     * temperature t give power-on, separator, the cold-mode word, separator, then the text for t.
     * A mode outside 0 to 4 appends nothing, leaving the two separators side by side.
     */
    public static String getStateDesc(boolean onoff, byte mode, byte temp) {
        StringBuilder sb = new StringBuilder();
        if (onoff) {
            sb.append(ThemeManager.getString(R.string.cmac_power_on));
            sb.append(ThemeManager.getString(R.string.wukg_alarm_separate));
            switch (mode) {
                case 0:
                    sb.append(ThemeManager.getString(R.string.cmac_mode_auto));
                    break;
                case 1:
                    sb.append(ThemeManager.getString(R.string.cmac_mode_cold));
                    break;
                case 2:
                    sb.append(ThemeManager.getString(R.string.cmac_mode_hum));
                    break;
                case 3:
                    sb.append(ThemeManager.getString(R.string.cmac_mode_wind));
                    break;
                case 4:
                    sb.append(ThemeManager.getString(R.string.cmac_mode_hot));
                    break;
                default:
                    break;
            }
            sb.append(ThemeManager.getString(R.string.wukg_alarm_separate));
            sb.append(UiUtils.TempHum.getCentTempDesc(temp));
        } else {
            sb.append(ThemeManager.getString(R.string.cmac_power_off));
        }
        return sb.toString();
    }

    /**
     * Returns -1 for every record, whatever it contains.
     */
    @Override
    public int getBgColor(ClibWukongHisRecdItem item) {
        return -1;
    }

}
