/*
 * Turns stored history records of this alarm into list rows, description text and colours. Type 1
 * with value 1 or 0 maps to the alarm start or stop resources, and type 2 with value 1 or 0 maps
 * to the light on or off ones. checkHisItem passes only types 1 and 2 to the parent check and
 * returns null for every other type. The three formatting methods defer to the parent class for
 * unknown types, and the two text methods also defer for values they do not match.
 */
package com.galmevo.acoustoopticalarm.impl;

import android.text.SpannableString;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;

/**
 * 历史记录接口实现
 *
 */
public class AcoustoopticHisRecdParser extends CommMcbHisRecdParser {

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // A matched case builds a row with the record timestamp plus a title, description and
        // colour from one resource set. For example, type 2 with value 0 yields the light-off
        // title, description and colour.
        switch (item.mType) {
            case 1:
                if (1 == item.mValue) {
                    HisRecordLvItemData data = new HisRecordLvItemData(item.mTimeStamp);
                    data.itemTypeDesc = ThemeManager.getString(R.string.atal_history_alarm_start_title);
                    data.itemDesc = new SpannableString(ThemeManager.getString(R.string.atal_history_alarm_start_desc));
                    data.itemTypeColor = ThemeManager.getColor(R.color.atal_his_alarm_start_color);
                    return data;
                } else if (0 == item.mValue) {
                    HisRecordLvItemData data = new HisRecordLvItemData(item.mTimeStamp);
                    data.itemTypeDesc = ThemeManager.getString(R.string.atal_history_alarm_stop_title);
                    data.itemDesc = new SpannableString(ThemeManager.getString(R.string.atal_history_alarm_stop_desc));
                    data.itemTypeColor = ThemeManager.getColor(R.color.atal_his_alarm_stop_color);
                    return data;
                }
                // Values other than 0 and 1 break out of the switch and reach the parent parser,
                // the same as unknown types.
                break;
            case 2:
                if (1 == item.mValue) {
                    HisRecordLvItemData data = new HisRecordLvItemData(item.mTimeStamp);
                    data.itemTypeDesc = ThemeManager.getString(R.string.atal_history_light_on_title);
                    data.itemDesc = new SpannableString(ThemeManager.getString(R.string.atal_history_light_on_desc));
                    data.itemTypeColor = ThemeManager.getColor(R.color.atal_his_light_on_color);
                    return data;
                } else if (0 == item.mValue) {
                    HisRecordLvItemData data = new HisRecordLvItemData(item.mTimeStamp);
                    data.itemTypeDesc = ThemeManager.getString(R.string.atal_history_light_off_title);
                    data.itemDesc = new SpannableString(ThemeManager.getString(R.string.atal_history_light_off_desc));
                    data.itemTypeColor = ThemeManager.getColor(R.color.atal_his_light_off_color);
                    return data;
                }
                break;
            default:
                break;
        }

        return super.parseHisItemLv(item);
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        // Uses the same type and value matching as parseHisItemLv, so this text equals the
        // itemDesc of the row built there for the same record.
        switch (item.mType) {
            case 1:
                if (1 == item.mValue) {
                    return ThemeManager.getString(R.string.atal_history_alarm_start_desc);
                } else if (0 == item.mValue) {
                    return ThemeManager.getString(R.string.atal_history_alarm_stop_desc);
                }
                break;
            case 2:
                if (1 == item.mValue) {
                    return ThemeManager.getString(R.string.atal_history_light_on_desc);
                } else if (0 == item.mValue) {
                    return ThemeManager.getString(R.string.atal_history_light_off_desc);
                }
                break;
            default:
                break;
        }
        return super.parseHisItemDesc(item);
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        // The alarm-start colour is the starting value and stays in place when type 1 or 2 arrives
        // with a value other than 0 or 1, because those cases break without assigning. Only
        // unknown types ask the parent.
        int color = ThemeManager.getColor(R.color.atal_his_alarm_start_color);
        switch (item.mType) {
            case 1:
                if (1 == item.mValue) {
                    color = ThemeManager.getColor(R.color.atal_his_alarm_start_color);
                } else if (0 == item.mValue) {
                    color = ThemeManager.getColor(R.color.atal_his_alarm_stop_color);
                }
                break;
            case 2:
                if (1 == item.mValue) {
                    color = ThemeManager.getColor(R.color.atal_his_light_on_color);
                } else if (0 == item.mValue) {
                    color = ThemeManager.getColor(R.color.atal_his_light_off_color);
                }
                break;
            default:
                color = super.getBgColor(item);
                break;
        }
        return color;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Type 1 falls through to type 2, so both go through the parent's check; returning null
        // drops any other type.
        switch (item.mType) {
            case 1: // 报警
                // 开灯
            case 2:
                return super.checkHisItem(item);
            default:
                return null;
        }
    }

}
