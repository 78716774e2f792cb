/*
 * Turns this device's history records into display text and list rows, and screens raw records
 * before they are used. Types below 50 are switch events: the text says on or off, and the row
 * names the cause through getDevTypeMsg. Types 50 and up are alarms or threshold notices: the text
 * comes from the switch in getDevTypeDesc, and the row shows danger or relieved according to the
 * action. checkHisItem rejects unknown types and clears too-small timestamps, while the parse
 * methods read mType, mAction, mOnOff and mTimeStamp with no checks of their own.
 */
package com.galmevo.wuneng.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;

public class WunengHisRecdParser implements IHisRecdParser<ClibWunengHisRecdItem> {

    @Override
    public String parseHisItemDesc(ClibWunengHisRecdItem recdItem) {
        // The same string is used as the row description in parseHisItemLv, so the item text and
        // the row text always match.
        return getDevTypeDesc(recdItem.mType, recdItem.mAction, recdItem.mOnOff);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibWunengHisRecdItem recdItem) {
        // The row starts from the record's timestamp; which fields are filled next depends on
        // which side of type 50 the record falls.
        HisRecordLvItemData lvItemData = new HisRecordLvItemData(recdItem.mTimeStamp);
        // The threshold 50 matches getDevTypeDesc: switch types are 11 to 23 and alarm types are
        // 51 to 67 in checkTypeValid.
        if(recdItem.mType < 50) {
            // 开启或关闭
            lvItemData.itemTypeDesc = ThemeManager.getString(
                    (recdItem.mOnOff ? R.string.hsry_desc_on : R.string.hsry_desc_off));
            // An on event gets the violet icon and an off event the blue one; alarm rows set no
            // icon and set a color instead.
            lvItemData.itemTypeDrawable = recdItem.mOnOff ?
                    HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET) :
                    HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
            // Time, then a space, then the cause. Type 11 gives the time followed by the timer
            // text, and type 20 gives the time and a trailing space only.
            lvItemData.itemTimeStamp = new SpannableString(SysUtils.Time.getFormatTime("HH:mm:ss", recdItem.mTimeStamp)
                    + " " + getDevTypeMsg(recdItem.mType));
        } else {
            // 正常或危险
            lvItemData.itemTypeDesc = ThemeManager.getString(
                    (recdItem.mAction == 1 ? R.string.hsry_desc_danger : R.string.hsry_desc_relieve));
            // Only action 1 counts as danger; any other action value gets the relieve text and
            // color.
            lvItemData.itemTypeColor = ThemeManager
                        .getColor(recdItem.mAction == 1 ? R.color.wung_his_item_danger : R.color.wung_his_item_relieve);
            // Alarm rows name no cause, and every one shows the same smart-protect text after the
            // time.
            lvItemData.itemTimeStamp = new SpannableString(SysUtils.Time.getFormatTime("HH:mm:ss", recdItem.mTimeStamp) + " "
                    + ThemeManager.getString(R.string.wung_alarm_smart_protect));
        }

        // Set after both branches, so every row gets a description, even an empty one for a type
        // with no text.
        lvItemData.itemDesc = new SpannableString(parseHisItemDesc(recdItem));
        return lvItemData;
    }

    /**
     * 获取设备描述
     *
     * @param type 消息类型
     * @param action 消息行为
     * @param onOff 开启或关闭
     * @return 返回设备描述
     */
    public static String getDevTypeDesc(int type, byte action, boolean onOff) {
        // Stays empty for a type of 50 or above that no case matches.
        String desc = "";
        // Below 50 only onOff decides the text, and type and action are ignored.
        if(type < 50) {
            desc = ThemeManager.getString((onOff ? R.string.wung_device_on : R.string.wung_device_off));
        } else {
            switch (type) {
                // Each alarm type gives its alarm text for action 1 and its relieve text for any
                // other action. For example, type 52 with action 1 gives the low-voltage alarm,
                // and with action 0 it gives the low-voltage relieve text.
                case 52:
                    desc = action == 1 ?
                            ThemeManager.getString(R.string.wung_alarm_volt_low) :
                            ThemeManager.getString(R.string.wung_alarm_volt_low_relieve);
                    break;
                case 62:
                    desc = action == 1 ?
                            ThemeManager.getString(R.string.wung_alarm_volt_high) :
                            ThemeManager.getString(R.string.wung_alarm_volt_high_relieve);
                    break;
                case 51:
                    desc = action == 1 ?
                            ThemeManager.getString(R.string.wung_alarm_power_low) :
                            ThemeManager.getString(R.string.wung_alarm_power_low_relieve);
                    break;
                case 61:
                    desc = action == 1 ?
                            ThemeManager.getString(R.string.wung_alarm_power_high) :
                            ThemeManager.getString(R.string.wung_alarm_power_high_relieve);
                    break;
                case 54:
                    desc = action == 1 ?
                            ThemeManager.getString(R.string.wung_alarm_temp_low) :
                            ThemeManager.getString(R.string.wung_alarm_temp_low_relieve);
                    break;
                case 64:
                    desc = action == 1 ?
                            ThemeManager.getString(R.string.wung_alarm_temp_high) :
                            ThemeManager.getString(R.string.wung_alarm_temp_high_relieve);
                    break;
                case 53:
                    desc = action == 1 ?
                            ThemeManager.getString(R.string.wung_alarm_humi_low) :
                            ThemeManager.getString(R.string.wung_alarm_humi_low_relieve);
                    break;
                case 63:
                    desc = action == 1 ?
                            ThemeManager.getString(R.string.wung_alarm_humi_high) :
                            ThemeManager.getString(R.string.wung_alarm_humi_high_relieve);
                    break;
                // Types 65 to 67 ignore action and always give one fixed text each.
                case 65:
                    desc = ThemeManager.getString(R.string.wung_power_threshold_desc);
                    break;
                case 66:
                    desc = ThemeManager.getString(R.string.wung_load_threshold_desc);
                    break;
                case 67:
                    desc = ThemeManager.getString(R.string.wung_current_threshold_desc);
                    break;
                default:
                    break;
            }
        }
        return desc;
    }

    /**
     * 获取消息描述
     *
     * @param type 关灯类型
     * @return 返回消息描述
     */
    public static String getDevTypeMsg(int type) {
        // Any type without a case, including all alarm types, returns the empty string.
        String msg = "";
        switch (type) {
            case 11:
                msg = ThemeManager.getString(R.string.wung_alarm_timer);
                break;
            case 12:
                msg = ThemeManager.getString(R.string.wung_alarm_remote);
                break;
            case 13:
                msg = ThemeManager.getString(R.string.wung_alarm_smart_temp);
                break;
            case 14:
                msg = ThemeManager.getString(R.string.wung_alarm_smart_curve);
                break;
            case 15:
                msg = ThemeManager.getString(R.string.wung_alarm_smart_off);
                break;
            case 16:
                msg = ThemeManager.getString(R.string.wung_alarm_smart_on);
                break;
            case 17:
                msg = ThemeManager.getString(R.string.wung_alarm_recover_state);
                break;
            case 18:
                msg = ThemeManager.getString(R.string.wung_alarm_client_phone);
                break;
            // Types 19 and 23 fall through to the same linkage text.
            case 19:
            case 23:
                msg = ThemeManager.getString(R.string.wung_alarm_linkage);
                break;
            // Type 20 is valid but has no cause text, so its row shows only the time.
            case 20:
                msg = "";
                break;
            case 21:
                msg = ThemeManager.getString(R.string.wung_alarm_cloud);
                break;
            case 22:
                msg = ThemeManager.getString(R.string.wung_alarm_hard);
                break;
            default:
                break;
        }
        return msg;
    }

    @Override
    public int getBgColor(ClibWunengHisRecdItem recdItem) {
        // Returns -1 for every record, whatever it holds.
        return -1;
    }

    @Override
    public ClibWunengHisRecdItem checkHisItem(ClibWunengHisRecdItem recdItem) {
        // A record whose type checkTypeValid rejects comes back as null instead of the record.
        if(!checkTypeValid(recdItem.mType)) {
            return null;
        }
        // The passed item itself is changed and returned: a timestamp below 946656000, such as 5,
        // becomes -1.
        if (recdItem.mTimeStamp < 946656000) {
            recdItem.mTimeStamp = -1;
        }
        return recdItem;
    }

    /**
     * Accepts exactly 11 to 23, 51 to 54 and 61 to 67. Every other value, such as 50, 55 or 60,
     * returns false.
     */
    public static boolean checkTypeValid(int type) {
        switch (type) {
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
            case 20:
            case 21:
            case 22:
                return true;

            // These cases and the blank lines between them fall through to the return true under
            // 67.
            case 52:
            case 62:
            case 51:
            case 61:

            case 54:
            case 64:
            case 53:
            case 63:

            case 65:
            case 66:
            case 67:
                return true;

            default:
                return false;
        }
    }
}
