/*
 * Turns this device's history records into text, background colours and list-row data, and decides
 * which records to keep. checkHisItem admits only records of history type 1 whose extra type is
 * the switch type (with value 0 or 1) or one of the three alarm types. isFilterType applies the
 * same extra-type rule after matching the requested type. parseHisItemDesc and parseHisItemLv
 * build a base text from the extra type, then append a trigger label from getF1PdxOnOffType.
 * WnF1PdxAlarm reuses that label for push alarms.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbWnF1PdxHisRecdParser extends CommTmGHisRecdParser {
    public McbWnF1PdxHisRecdParser(int hisRecdType) {
        super(hisRecdType);
    }

    /** 漏电小时记录的附加类型：开关 */
    private static final byte EX_TYPE_F1_PDX_SWITCH = (byte) 0x01;
    /**
     * Trigger values are read from the record's extra value and are only meaningful for switch
     * records.
     */
    private static final byte EX_VALUE_F1_PDX_TIMER = (byte) 0x01;    // 定时
    private static final byte EX_VALUE_F1_PDX_APP = (byte) 0x00;    // app
    private static final byte EX_VALUE_F1_PDX_BUTTON = (byte) 0x02;    // 按键
    private static final byte EX_VALUE_F1_PDX_LINKAGE = (byte) 0x03;    // 联动
    private static final byte EX_VALUE_F1_PDX_PROTECT = (byte) 0x0F;    // 智能保护
    /** 漏电小时记录的附加类型：功率异常 */
    private static final byte EX_TYPE_F1_PDX_PROTECT_LOAD = (byte) 0x03;
    /** 漏电小时记录的附加类型：负载异常 */
    private static final byte EX_TYPE_F1_PDX_DETECT_POWER = (byte) 0x04;
    /** 漏电小时记录的附加类型：电流探测 */
    private static final byte EX_TYPE_F1_PDX_DETECT_CURRENT = (byte) 0x05;

    /**
     * Maps a trigger value to its label: 0, 1, 2, 3 and 0x0F (15) each have one. Any other value
     * returns an empty string, so callers can append the result unconditionally. For example, 255
     * appends nothing. The byte constants widen to int in the case labels, so a negative input
     * never matches them.
     */
    static String getF1PdxOnOffType(int exValue) {
        String onOffType = "";
        switch (exValue) {
            case EX_VALUE_F1_PDX_LINKAGE : // 联动
                onOffType = ThemeManager.getString(R.string.wnf1_type_onoff_linkage);
                break;
            case EX_VALUE_F1_PDX_BUTTON : // 按键
                onOffType = ThemeManager.getString(R.string.wnf1_type_onoff_button);
                break;
            case EX_VALUE_F1_PDX_TIMER: // 定时
                onOffType = ThemeManager.getString(R.string.wnf1_type_onoff_timer);
                break;
            case EX_VALUE_F1_PDX_APP : // app
                onOffType = ThemeManager.getString(R.string.wnf1_type_onoff_app);
                break;
            case EX_VALUE_F1_PDX_PROTECT :
                onOffType = ThemeManager.getString(R.string.wnf1_type_smart_protect);
                break;
            default:
                break;
        }
        return onOffType;
    }

    @Override
    public boolean isFilterType(int type, ClibTmGHisRecdItem item) {
        // A type of 0 matches every record. Any other type must equal the record's history type
        // before the extra type is checked.
        if (type != 0 && type != item.mHisRecdType) {
            return false;
        }
        switch (item.mExType) {
            case EX_TYPE_F1_PDX_SWITCH:
                // Switch records pass only for value 1 (on) or 0 (off). Any other value falls
                // through to the final false.
                if (item.mValue == 1) { // 开
                    return true;
                } else if (item.mValue == 0) { // 关
                    return true;
                }
                break;
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
            case EX_TYPE_F1_PDX_DETECT_POWER:
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem item) {
        String descStr;
        // This defaults to the smart-protect value, so every alarm record gets the smart-protect
        // label appended. Only switch records replace it with their own trigger, and unknown types
        // replace it with 255.
        int exValue = EX_VALUE_F1_PDX_PROTECT;
        switch (item.mExType) {
            case EX_TYPE_F1_PDX_SWITCH:
                // Any value other than 1 is shown as off here, although isFilterType and
                // checkHisItem only accept 0 and 1.
                if (item.mValue == 1) {
                    descStr = ThemeManager.getString(R.string.wnf1_power_on);
                } else {
                    descStr = ThemeManager.getString(R.string.wnf1_power_off);
                }
                exValue = item.mExValue;
                break;
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
                descStr = ThemeManager.getString(R.string.wnf1_current_threshold_desc);
                break;
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
                descStr = ThemeManager.getString(R.string.wnf1_power_threshold_desc);
                break;
            case EX_TYPE_F1_PDX_DETECT_POWER:
                descStr = ThemeManager.getString(R.string.wnf1_load_threshold_desc);
                break;
            default:
                descStr = super.parseHisItemDesc(item);
                // 无对应的开关方式，不追加描述
                exValue = 255;
                break;
        }

        // The label is concatenated with no separator. A switch-on record triggered by button
        // (extra value 2) gives the power-on text directly followed by the button label.
        descStr += getF1PdxOnOffType(exValue);

        return descStr;
    }

    @Override
    public String getItemDesc(int type) {
        // Returns an empty string for every type.
        return "";
    }

    @Override
    public int getBgColor(ClibTmGHisRecdItem item) {
        // Alarm types share one threshold colour. Unknown extra types take the base class colour.
        switch (item.mExType) {
            case EX_TYPE_F1_PDX_SWITCH:
                if (item.mValue == 1) {
                    return ThemeManager.getColor(R.color.wnf1_his_switch_on);
                } else {
                    return ThemeManager.getColor(R.color.wnf1_his_switch_off);
                }
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
            case EX_TYPE_F1_PDX_DETECT_POWER:
                return ThemeManager.getColor(R.color.wnf1_his_alarm_threshold);
            default:
                return super.getBgColor(item);
        }
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem item) {
        HisRecordLvItemData lvItemData;
        // The same default rule as parseHisItemDesc applies: alarm rows show the smart-protect
        // label, switch rows show their own trigger.
        int exValue = EX_VALUE_F1_PDX_PROTECT;
        switch (item.mExType) {
            case EX_TYPE_F1_PDX_SWITCH:
                lvItemData = new HisRecordLvItemData(item.mTimeStamp);
                // The colour comes from getBgColor, so list rows and other users of the colour
                // stay consistent.
                lvItemData.itemTypeColor = getBgColor(item);

                if (item.mValue == 1) {
                    lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.wnf1_power_on));
                } else {
                    lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.wnf1_power_off));
                }
                exValue = item.mExValue;
                break;
            case EX_TYPE_F1_PDX_DETECT_CURRENT:
                lvItemData = new HisRecordLvItemData(item.mTimeStamp);
                lvItemData.itemTypeColor = getBgColor(item);
                lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.wnf1_current_threshold_desc));
                break;
            case EX_TYPE_F1_PDX_PROTECT_LOAD:
                lvItemData = new HisRecordLvItemData(item.mTimeStamp);
                lvItemData.itemTypeColor = getBgColor(item);
                lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.wnf1_power_threshold_desc));
                break;
            case EX_TYPE_F1_PDX_DETECT_POWER:
                lvItemData = new HisRecordLvItemData(item.mTimeStamp);
                lvItemData.itemTypeColor = getBgColor(item);
                lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                lvItemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.wnf1_load_threshold_desc));
                break;
            default:
                lvItemData = super.parseHisItemLv(item);
                // 无对应的开关方式，不追加描述
                exValue = 255;
                break;
        }

        // The time cell is the record time as HH:mm:ss, a space, then the trigger label. A record
        // at 08:30:05 triggered by app reads "08:30:05 " plus the app label. For unknown types the
        // label is empty, so a trailing space remains.
        String descStr = SysUtils.Time.getFormatTime("HH:mm:ss",
                item.mTimeStamp);
        descStr = descStr + " " + getF1PdxOnOffType(exValue);

        // This overwrites any time text the base class set in the default branch.
        lvItemData.itemTimeStamp = new SpannableString(descStr);

        return lvItemData;
    }

    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem item) {
        int hisRecdType = item.mHisRecdType;
        int exType = item.mExType;
        // Records of any other history type are dropped by returning null.
        if (hisRecdType == 1) {
            // 符合需求的指定附加事件类型
            switch (exType) {
                case EX_TYPE_F1_PDX_SWITCH:
                    if (item.mValue == 1) { // 开
                        return super.checkHisItem(item);
                    } else if (item.mValue == 0) { // 关
                        return super.checkHisItem(item);
                    }
                    // A switch record whose value is neither 0 nor 1 is rejected without calling
                    // the base check.
                    return null;
                case EX_TYPE_F1_PDX_PROTECT_LOAD:
                case EX_TYPE_F1_PDX_DETECT_CURRENT:
                case EX_TYPE_F1_PDX_DETECT_POWER:
                    // The three alarm types break out to the base check below, like accepted
                    // switch records. Every other extra type returns null.
                    break;
                default:
                    return null;
            }
            return super.checkHisItem(item);
        }
        return null;
    }
}
