/*
 * Maps multi-sensor history records to filter decisions, filter labels, localized text, colors and
 * list-row data for the history view. Each record carries two codes: mHisRecdType is compared with
 * the HC_TYPE_* values and the filter selection, and mType is compared with the TYPE_6IN1_ALARM_*
 * values. An mValue of 1 marks the alarm state and any other value the normal state. isFilterType
 * and getItemDesc share one set of eleven selectable record types plus 0 for all, while
 * parseHisItemDesc, getBgColor, parseHisItemLv and checkHisItem branch on mType. parseHisItemLv
 * reuses parseHisItemDesc for its row text, so changing that mapping changes the list row too.
 */
package com.galmevo.multisensor6.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.multisensor6.R;

/**
 * The constructor passes defValue straight to the base class, and the class keeps no instance
 * state, so each method's result depends only on its arguments.
 */
public class McbMul6HisRecdParser extends CommTmGHisRecdParser {

    /**
     * Record-type codes, compared with ClibTmGHisRecdItem.mHisRecdType and with the type argument
     * of isFilterType and getItemDesc. The selectable ones are the body, water and vibrate codes
     * and the *_HIS codes.
     */
    public final static byte HC_TYPE_BODY_DETECTOR = 0x01;
    public final static byte HC_TYPE_TEMP_HUMIDITY = 0x02;
    public final static byte HC_TYPE_WATER         = 0x03;
    public final static byte HC_TYPE_VIBRATE       = 0x04;
    public final static byte HC_TYPE_CH2O_CUR      = 0x05;
    public final static byte HC_TYPE_CH2O_HIS      = 0x06;
    public final static byte HC_TYPE_PM25_CUR      = 0x07;
    public final static byte HC_TYPE_PM25_HIS      = 0x08;
    public final static byte HC_TYPE_CO2_CUR       = 0x09;
    public final static byte HC_TYPE_CO2_HIS       = 0x0a;
    public final static byte HC_TYPE_TVOC_CUR      = 0x0b;
    public final static byte HC_TYPE_TVOC_HIS      = 0x0c;
    public final static byte HC_TYPE_MCZ_HIS       = 0x0d;
    public final static byte HC_TYPE_MP4_HIS       = 0x0e;
    public final static byte HC_TYPE_NOISE_CUR     = 0x0f;
    public final static byte HC_TYPE_NOISE_HIS     = 0x10;
    public final static byte HC_TYPE_CO_HIS        = 0x11;


    /**
     * Alarm-kind codes compared with mType. Each pairs with exactly one record-type code in
     * isFilterType, for example TYPE_6IN1_ALARM_SMOKE (0x8) with HC_TYPE_MCZ_HIS (0x0d).
     * getBgColor, parseHisItemLv and checkHisItem write the same values as the literals 0x01 to
     * 0x0b.
     */
    public final static int TYPE_6IN1_ALARM_INDUCTION = 0x1;
    public final static int TYPE_6IN1_ALARM_VIBRATE = 0x2;
    public final static int TYPE_6IN1_ALARM_WATER = 0x3;
    public final static int TYPE_6IN1_ALARM_CH2O = 0x4;
    public final static int TYPE_6IN1_ALARM_PM25 = 0x5;
    public final static int TYPE_6IN1_ALARM_CO2 = 0x6;
    public final static int TYPE_6IN1_ALARM_TVOC = 0x7;
    public final static int TYPE_6IN1_ALARM_SMOKE = 0x8;
    public final static int TYPE_6IN1_ALARM_BURNING_GAS = 0x9;
    public final static int TYPE_6IN1_ALARM_NOISE = 0xa;
    public final static int TYPE_6IN1_ALARM_CO = 0xb;

    public McbMul6HisRecdParser(int defValue) {
        super(defValue);
    }

    /**
     * A nonzero selection must equal mHisRecdType, and mType must then be the alarm kind paired
     * with it. So type 0x03 with mHisRecdType 0x03 passes only when mType is 0x3. Type 0 skips the
     * first check and reaches default, which accepts any record whose (mHisRecdType, mType) is one
     * of the eleven valid pairs.
     */
    @Override
    public boolean isFilterType(int type, ClibTmGHisRecdItem data) {
        // type 0 means "all"
        if (type != 0 && type != data.mHisRecdType) {
            // A specific selection that differs from the record's type stops here, so the pair
            // checks below only see matching records or the all selection.
            return false;
        }

        switch (type) {
            case HC_TYPE_BODY_DETECTOR:
                return data.mType == TYPE_6IN1_ALARM_INDUCTION;
            case HC_TYPE_WATER:
                return data.mType == TYPE_6IN1_ALARM_WATER;
            case HC_TYPE_VIBRATE:
                return data.mType == TYPE_6IN1_ALARM_VIBRATE;
            case HC_TYPE_CH2O_HIS:
                return data.mType == TYPE_6IN1_ALARM_CH2O;
            case HC_TYPE_PM25_HIS:
                return data.mType == TYPE_6IN1_ALARM_PM25;
            case HC_TYPE_CO2_HIS:
                return data.mType == TYPE_6IN1_ALARM_CO2;
            case HC_TYPE_TVOC_HIS:
                return data.mType == TYPE_6IN1_ALARM_TVOC;
            case HC_TYPE_MCZ_HIS:
                return data.mType == TYPE_6IN1_ALARM_SMOKE;
            case HC_TYPE_MP4_HIS:
                return data.mType == TYPE_6IN1_ALARM_BURNING_GAS;
            case HC_TYPE_NOISE_HIS:
                return data.mType == TYPE_6IN1_ALARM_NOISE;
            case HC_TYPE_CO_HIS:
                return data.mType == TYPE_6IN1_ALARM_CO;
            // Handles type 0, and any nonzero type outside the cases above that equals
            // mHisRecdType, such as 0x02. For 0x02 no pair below matches, so the result is false.
            // For type 0, a record with mHisRecdType 0x0d and mType 0x8 passes through the smoke
            // pair, while 0x0d with mType 0x9 fails.
            default:
                return (data.mHisRecdType == HC_TYPE_BODY_DETECTOR && TYPE_6IN1_ALARM_INDUCTION == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_WATER && TYPE_6IN1_ALARM_WATER == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_VIBRATE && TYPE_6IN1_ALARM_VIBRATE == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_NOISE_HIS && TYPE_6IN1_ALARM_NOISE == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_MCZ_HIS && TYPE_6IN1_ALARM_SMOKE == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_MP4_HIS && TYPE_6IN1_ALARM_BURNING_GAS == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_CO_HIS && TYPE_6IN1_ALARM_CO == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_CH2O_HIS && TYPE_6IN1_ALARM_CH2O == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_CO2_HIS && TYPE_6IN1_ALARM_CO2 == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_TVOC_HIS && TYPE_6IN1_ALARM_TVOC == data.mType) ||
                        (data.mHisRecdType == HC_TYPE_PM25_HIS && TYPE_6IN1_ALARM_PM25 == data.mType);
        }
    }

    /**
     * Returns the label for a filter selection; the eleven nonzero cases are the same types
     * isFilterType handles. Any other type returns the initial empty string.
     */
    @Override
    public String getItemDesc(int type) {
        String description = "";
        switch (type) {
            case 0:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_all);
                break;
            case HC_TYPE_BODY_DETECTOR:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_induction);
                break;
            case HC_TYPE_WATER:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_water);
                break;
            case HC_TYPE_VIBRATE:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_vibrate);
                break;
            case HC_TYPE_CH2O_HIS:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_ch2o);
                break;
            case HC_TYPE_PM25_HIS:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_pm25);
                break;
            case HC_TYPE_CO2_HIS:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_co2);
                break;
            case HC_TYPE_TVOC_HIS:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_tvoc);
                break;
            case HC_TYPE_MCZ_HIS:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_smoke);
                break;
            case HC_TYPE_MP4_HIS:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_burning_gas);
                break;
            case HC_TYPE_NOISE_HIS:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_noise);
                break;
            case HC_TYPE_CO_HIS:
                description = ThemeManager.getString(R.string.mul6_history_filter_item_co);
                break;
            default:break;
        }
        return description;
    }

    /**
     * Chooses the text first by mType, then by mValue. A value of 1 selects the alarm string, and
     * every other value, including 0 or negatives, selects that branch's normal string. An mType
     * outside 0x1 to 0xb returns the empty initial value, which parseHisItemLv still wraps as the
     * row description.
     */
    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem data) {
        String desc = "";
        switch (data.mType) {
            case TYPE_6IN1_ALARM_INDUCTION:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_induction_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_water_safe);
                }
                break;
            case TYPE_6IN1_ALARM_VIBRATE:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_vibrate_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_ch2o_safe);
                }
                break;
            case TYPE_6IN1_ALARM_WATER:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_water_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_water_safe);
                }
                break;
            case TYPE_6IN1_ALARM_CH2O:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_ch2o_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_ch2o_safe);
                }
                break;
            case TYPE_6IN1_ALARM_PM25:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_pm25_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_pm25_safe);
                }
                break;
            case TYPE_6IN1_ALARM_CO2:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_co2_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_co2_safe);
                }
                break;
            case TYPE_6IN1_ALARM_TVOC:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_tvoc_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_tvoc_safe);
                }
                break;
            case TYPE_6IN1_ALARM_SMOKE:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_smoke_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_smoke_safe);
                }
                break;
            case TYPE_6IN1_ALARM_BURNING_GAS:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_burning_gas_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_burning_gas_safe);
                }
                break;
            case TYPE_6IN1_ALARM_NOISE:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_noise_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_noise_safe);
                }
                break;
            case TYPE_6IN1_ALARM_CO:
                if (1 == data.mValue) {
                    desc = ThemeManager.getString(R.string.mul6_history_item_co_alarm);
                } else {
                    desc = ThemeManager.getString(R.string.mul6_history_item_co_safe);
                }
                break;
            default:break;
        }
        return desc;
    }

    /**
     * Starts from the theme's yellow and overrides it by mType and mValue. The two literal colors
     * match those parseHisItemLv writes to itemTypeColor, so keep both methods in step.
     */
    @Override
    public int getBgColor(ClibTmGHisRecdItem data) {
        int color = ThemeManager.getColor(R.color.comm_yellow);
        switch (data.mType) {
            // For mType 0x01 only the alarm value changes the color, and any other mValue keeps
            // the yellow default. Types 0x02 to 0x0b below always get one of the two literals.
            case 0x01:
                if (1 == data.mValue) {
                    color = -12168203;
                }
                break;
            // Covers the remaining alarm kinds up to TYPE_6IN1_ALARM_CO (0x0b). An mType of 0 or
            // above 0x0b falls to default and stays yellow.
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x0a:
            case 0x0b:
                if (1 == data.mValue) {
                    color = -12168203; // 报警状态
                } else {
                    color = -10505; // 正常状态
                }
                break;
            default: break;
        }
        return color;
    }

    /**
     * Builds one list row stamped with mTimeStamp, defaulting to the danger label and the yellow
     * drawable before adjusting per mType. For mType 0x01 with mValue 1 the row gets the detect
     * label and blue drawable. With any other value it stays danger and yellow, and itemTypeColor
     * is not set. Unknown mTypes still produce a row with the defaults.
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem item) {
        HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
        itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
        itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
        switch (item.mType) {
            case 0x01: {
                if (item.mValue == 1) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_detect);
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                }
                break;}
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x0a:
            case 0x0b: {
                // Alarm rows keep the danger label and yellow drawable and only set the color.
                // Normal rows switch to the safe label and the other color, and the drawable stays
                // yellow.
                if (1 == item.mValue) {
                    // 报警状态
                    itemData.itemTypeColor = -12168203;
                } else {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_safe);
                    itemData.itemTypeColor = -10505;
                }
                break;}
            default: break;
        }
        // The text follows parseHisItemDesc's own mValue rule, independent of the label chosen
        // above. For example, mType 0x01 with mValue 0 keeps the danger label while the text is
        // that branch's non-alarm string.
        itemData.itemDesc = new SpannableString(parseHisItemDesc(item));
        return itemData;
    }

    /**
     * mType 0x01 and 0x02 (induction and vibrate) reach super.checkHisItem only in the alarm
     * state, mValue 1. Types 0x03 to 0x0b always reach it. Every other record returns null without
     * calling the base class.
     */
    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem item) {
        ClibTmGHisRecdItem checked = null;
        switch (item.mType) {
            case 0x01:
            case 0x02:
                if (item.mValue == 1)
                    checked = super.checkHisItem(item);
                break;
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x09:
            case 0x0a:
            case 0x0b:
                checked = super.checkHisItem(item);
                break;
            default: break;
        }
        return checked;
    }
}
