/*
 * Turns the history records of a three-in-one gas, smoke and CO sensor into display text, list-row
 * styling and colours, and filters them by sensor. Six record types are handled here: an alarm and
 * a fault for each sensor. Any other type is passed to the CommTmGHisRecdParser base class.
 * parseHisItemLv reuses parseHisItemDesc for alarm rows, but fault rows take a per-sensor fault
 * string. So a fault reads generically from parseHisItemDesc and names its sensor in the list.
 * isFilterType and getItemDesc share one filter index space, where 0 means all records.
 */
package com.galmevo.multisensor3.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.multisensor3.R;

/**
 * MultiSensor3In1 List data parser
 *
 */
public class MulSensor3HisRecdParser extends CommTmGHisRecdParser {

    /**
     * Record type codes compared with item.mType. Codes 1 to 3 are alarms and 4 to 6 are faults,
     * each group in the order gas, smoke, CO.
     */
    public  static final int TYPE_JD_3IN1_ALARM_GAS = 0x00000001;
    public  static final int TYPE_JD_3IN1_ALARM_SMOKE = 0x00000002;
    public  static final int TYPE_JD_3IN1_ALARM_CO = 0x00000003;
    public  static final int TYPE_JD_3IN1_FAULT_GAS = 0x00000004;
    public  static final int TYPE_JD_3IN1_FAULT_SMOKE = 0x00000005;
    public  static final int TYPE_JD_3IN1_FAULT_CO = 0x00000006;

    // FILTER types
    public static final int FILTER_TYPE_ALL = 0;	                    // 全部
    /**
     * Filter indexes run CO, gas, smoke, which is not the gas, smoke, CO order of the type codes.
     * For example, FILTER_TYPE_GAS is 2, but it selects types 1 and 4.
     */
    public static final int FILTER_TYPE_CO = FILTER_TYPE_ALL + 1;	    // 一氧化碳
    public static final int FILTER_TYPE_GAS = FILTER_TYPE_ALL + 2;  	// 可燃气
    public static final int FILTER_TYPE_SMOKE = FILTER_TYPE_ALL + 3;	// 烟雾

    public MulSensor3HisRecdParser(int version) {
        super(version);
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem item) {
        String desc = null;
        switch(item.mType) {
            case TYPE_JD_3IN1_ALARM_GAS:
                desc = ThemeManager.getString(R.string.mul3_his_alarm_on_gas);
                break;
            case TYPE_JD_3IN1_ALARM_SMOKE:
                desc = ThemeManager.getString(R.string.mul3_his_alarm_on_smoke);
                break;
            case TYPE_JD_3IN1_ALARM_CO:
                desc = ThemeManager.getString(R.string.mul3_his_alarm_on_co);
                break;
            // All three fault types share one generic fault string here. The sensor-specific fault
            // text is only set in parseHisItemLv.
            case TYPE_JD_3IN1_FAULT_GAS:
            case TYPE_JD_3IN1_FAULT_SMOKE:
            case TYPE_JD_3IN1_FAULT_CO:
                desc = ThemeManager.getString(R.string.mul3_panel_detect_fault);
                break;
            default:
                // Types not listed above get their text from the base parser.
                desc = super.parseHisItemDesc(item);
                break;
        }
        return desc;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem item) {
        // The timestamp and the danger type label are set before the switch, but the default
        // branch throws this object away.
        HisRecordLvItemData data = new HisRecordLvItemData(item.mTimeStamp);
        data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
        switch(item.mType) {
            case TYPE_JD_3IN1_ALARM_GAS:
                // Gas and CO alarms set a coloured drawable through getDrawableId. The smoke alarm
                // and the three faults set itemTypeColor instead.
                data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                // Alarm row text comes from parseHisItemDesc, so it matches the text this parser
                // gives other callers.
                data.itemDesc = new SpannableString(parseHisItemDesc(item));
                break;
            case TYPE_JD_3IN1_ALARM_SMOKE:
                data.itemTypeColor = ThemeManager.getColor(R.color.mul3_smoke_alarm_color);
                data.itemDesc = new SpannableString(parseHisItemDesc(item));
                break;
            case TYPE_JD_3IN1_ALARM_CO:
                data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET);
                data.itemDesc = new SpannableString(parseHisItemDesc(item));
                break;
            case TYPE_JD_3IN1_FAULT_GAS:
                data.itemTypeColor = ThemeManager.getColor(R.color.mul3_alarm_sensor_fault);
                // Fault rows use the sensor-specific fault string rather than the generic text
                // that parseHisItemDesc returns for faults.
                data.itemDesc = new SpannableString(ThemeManager.getString(R.string.mul3_his_fault_on_gas));
                break;
            case TYPE_JD_3IN1_FAULT_SMOKE:
                data.itemTypeColor = ThemeManager.getColor(R.color.mul3_alarm_sensor_fault);
                data.itemDesc = new SpannableString(ThemeManager.getString(R.string.mul3_his_fault_on_smoke));
                break;
            case TYPE_JD_3IN1_FAULT_CO:
                data.itemTypeColor = ThemeManager.getColor(R.color.mul3_alarm_sensor_fault);
                data.itemDesc = new SpannableString(ThemeManager.getString(R.string.mul3_his_fault_on_co));
                break;
            default:
                // The base result replaces the whole object, including the timestamp and label set
                // above.
                data = super.parseHisItemLv(item);
                break;
        }
        return data;
    }

    @Override
    public int getBgColor(ClibTmGHisRecdItem item) {
        int color;
        // Each alarm gets its own sensor colour, and all three faults share the sensor-fault
        // colour. Other types take the base colour.
        switch (item.mType) {
            case TYPE_JD_3IN1_ALARM_GAS:
                color = ThemeManager.getColor(R.color.mul3_gas_alarm_color);
                break;
            case TYPE_JD_3IN1_ALARM_SMOKE:
                color = ThemeManager.getColor(R.color.mul3_smoke_alarm_color);
                break;
            case TYPE_JD_3IN1_ALARM_CO:
                color = ThemeManager.getColor(R.color.mul3_co_alarm_color);
                break;
            case TYPE_JD_3IN1_FAULT_GAS:
            case TYPE_JD_3IN1_FAULT_SMOKE:
            case TYPE_JD_3IN1_FAULT_CO:
                color = ThemeManager.getColor(R.color.mul3_alarm_sensor_fault);
                break;
            default:
                color = super.getBgColor(item);
                break;
        }
        return color;
    }

    @Override
    public boolean isFilterType(int filterType, ClibTmGHisRecdItem item) {
        boolean isFilter = false;
        // FILTER_TYPE_ALL accepts every item, including types this parser doesn't know, and an
        // unknown filterType accepts none. For example, filter 1 (CO) accepts types 3 and 6 and
        // rejects type 1.
        switch (filterType) {
            case FILTER_TYPE_ALL:
                isFilter = true;
                break;
            case FILTER_TYPE_CO:
                if (item.mType == TYPE_JD_3IN1_ALARM_CO
                        || item.mType == TYPE_JD_3IN1_FAULT_CO) {
                    isFilter = true;
                }
                break;
            case FILTER_TYPE_GAS:
                if (item.mType == TYPE_JD_3IN1_ALARM_GAS
                        || item.mType == TYPE_JD_3IN1_FAULT_GAS) {
                    isFilter = true;
                }
                break;
            case FILTER_TYPE_SMOKE:
                if (item.mType == TYPE_JD_3IN1_ALARM_SMOKE
                        || item.mType == TYPE_JD_3IN1_FAULT_SMOKE) {
                    isFilter = true;
                }
                break;
            default:
                break;
        }
        return isFilter;
    }

    @Override
    public String getItemDesc(int index) {
        String[] itemDesc = ThemeManager.getStringArray(R.array.mul3_his_filter);
        // An out-of-range index falls back to the first label, so an index of -1 or 7 both return
        // itemDesc[0].
        if (index < 0 || index >= itemDesc.length) {
            index = 0;
        }
        return itemDesc[index];
    }
}
