/*
 * Maps this sensor's history records to list text and colors, overriding the shared record parser
 * only for record types 0, 1 and 3. For each of those types, an mValue of 1 or 0 selects one of
 * two states. The same string and color resources for each type/value pair appear in
 * parseHisItemLv, parseHisItemDesc and getBgColor, so any change to a mapping must be repeated in
 * all three. checkHisItem returns null for every record whose type is not 0, 1 or 3 and passes the
 * rest to the base check.
 */
package com.galmevo.hmsensor.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.hmsensor.R;

public class HmSensorHisRecdParser extends CommMcbHisRecdParser {

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // Builds a list row stamped with the record's time and fills its title, description and
        // color from the type/value pair. For example, type 1 with mValue 0 gets the
        // pause-alarm-cancel title, text and color.
        switch (item.mType){
            case 0:
                if(1 == item.mValue) {//告警
                    HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_alarm_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_alarm_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_alarm_color);
                    return itemData;
                } else if (0 == item.mValue){//安全
                    HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_safe_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_safe_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_safe_color);
                    return itemData;
                }
                // An mValue other than 0 or 1 breaks out here, so the record gets no sensor row
                // and is left to the base parser.
                break;
            case 1:
                // Type 1 pairs mValue 1 with the pause-alarm resources and mValue 0 with the
                // pause-alarm-cancel resources.
                if(1 == item.mValue){
                    HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_pause_alarm_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_pause_alarm_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_color);
                    return itemData;
                } else if(0 == item.mValue){
                    HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_pause_alarm_cancel_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_pause_alarm_cancel_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_cancel_color);
                    return itemData;
                }
                break;
            case 3:
                if(1 == item.mValue){
                    HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_pause_battery_low_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_pause_battery_low_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_battery_low_color);
                    return itemData;
                } else if(0 == item.mValue){
                    HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hmsr_history_pause_battery_normal_title);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hmsr_history_pause_battery_normal_desc));
                    itemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_battery_normal_color);
                    return itemData;
                }
                break;
            default:break;
        }
        // Reached for any type other than 0, 1 or 3, and for those types when mValue is neither 0
        // nor 1; the base class then builds the row.
        return super.parseHisItemLv(item);
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Returns the same description strings that parseHisItemLv puts in itemDesc, so the two
        // methods agree for each handled type/value pair. Unmatched pairs go to the base class.
        switch (item.mType){
            case 0:
                if(1 == item.mValue) {//告警
                    return ThemeManager.getString(R.string.hmsr_history_alarm_desc);
                } else if (0 == item.mValue){//安全
                    return ThemeManager.getString(R.string.hmsr_history_safe_desc);
                }
                break;
            case 1:
                if(1 == item.mValue){
                    return ThemeManager.getString(R.string.hmsr_history_pause_alarm_desc);
                } else if(0 == item.mValue){
                    return ThemeManager.getString(R.string.hmsr_history_pause_alarm_cancel_desc);
                }
                break;
            case 3:
                if(1 == item.mValue){
                    return ThemeManager.getString(R.string.hmsr_history_pause_battery_low_desc);
                } else if(0 == item.mValue){
                    return ThemeManager.getString(R.string.hmsr_history_pause_battery_normal_desc);
                }
                break;
            default:break;
        }
        return super.parseHisItemDesc(item);
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        // The color starts as the alarm color, so a record of type 0, 1 or 3 whose mValue is
        // neither 0 nor 1 gets the alarm color rather than the base class color.
        int color = ThemeManager.getColor(R.color.hmsr_his_alarm_color);
        switch(item.mType){
            case 0:
                if(1 == item.mValue) {//告警
                    color = ThemeManager.getColor(R.color.hmsr_his_alarm_color);
                } else if (0 == item.mValue){//安全
                    color = ThemeManager.getColor(R.color.hmsr_his_safe_color);
                }
                break;
            case 1:
                if(1 == item.mValue){
                    color = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_color);
                } else if(0 == item.mValue){
                    color = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_cancel_color);
                }
                break;
            case 3:
                if(1 == item.mValue){
                    color = ThemeManager.getColor(R.color.hmsr_his_battery_low_color);
                } else if(0 == item.mValue){
                    color = ThemeManager.getColor(R.color.hmsr_his_battery_normal_color);
                }
                break;
            // Only types outside 0, 1 and 3 take the base class color.
            default:color = super.getBgColor(item); break;
        }
        return color;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem hisItem) {
        // Returning null filters the record out; for example, a record of type 2 gets null. A
        // record of type 3 goes on to the base check, and that result is returned unchanged.
        switch (hisItem.mType){
            // only these record types are shown, others are filtered out
            case 0:
            case 1:
            case 3:
                return super.checkHisItem(hisItem);
            default : return null;
        }
    }
}
