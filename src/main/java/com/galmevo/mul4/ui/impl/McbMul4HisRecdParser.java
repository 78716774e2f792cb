/*
 * Turns device history records of four alarm kinds (CO2, noise, temperature, humidity) into list
 * rows. Each row has a shared alarm label, a kind-specific text and a kind-specific color.
 * `checkHisItem` passes only these four `mType` values to the parent's check and returns null for
 * all others. `parseHisItemLv` hands other types to the parent parser. For temperature and
 * humidity, `mExType` 2 selects the "high" text and any other value the "low" text.
 */
package com.galmevo.mul4.ui.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mul4.R;

public class McbMul4HisRecdParser extends CommMcbHisRecdParser {

    /**
     * Values matched against `ClibMcbHisRecdItem.mType` in every switch below.
     */
    public static final int TYPE_JD_4IN1_ALARM_CO2                  = 1;
    public static final int TYPE_JD_4IN1_ALARM_NOISE                = 2;
    public static final int TYPE_JD_4IN1_ALARM_LOW                  = 1;
    public static final int TYPE_JD_4IN1_ALARM_HIGH                 = 2;
    public static final int TYPE_JD_4IN1_ALARM_TEMP                 = 3;
    public static final int TYPE_JD_4IN1_ALARM_HUMIDITY             = 4;

    /**
     * For the four alarm types, the row is built from the record's timestamp, one common alarm
     * label, the text from `parseHisItemDesc` and the color from `getColor`. The description is
     * wrapped in a `SpannableString` because `itemDesc` takes that type.
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case TYPE_JD_4IN1_ALARM_CO2:
            case TYPE_JD_4IN1_ALARM_NOISE:
            case TYPE_JD_4IN1_ALARM_TEMP:
            case TYPE_JD_4IN1_ALARM_HUMIDITY: {
                HisRecordLvItemData lvItem = new HisRecordLvItemData(item.mTimeStamp);
                lvItem.itemTypeDesc = ThemeManager.getString(R.string.mul4_alarm_dang);
                lvItem.itemDesc = new SpannableString(parseHisItemDesc(item));
                lvItem.itemTypeColor = getColor(item);
                return lvItem;
            }
            default: break;
        }
        // Any other type falls back to the parent's row building.
        return super.parseHisItemLv(item);
    }

    /**
     * Returns null for any type outside the four alarm kinds. Example: a humidity record with
     * `mExType` 2 gives the high-humidity text, while `mExType` 0 or 1 gives the low-humidity
     * text.
     */
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        switch (item.mType){
            case TYPE_JD_4IN1_ALARM_CO2: {
                return ThemeManager.getString(R.string.mul4_alarm_co2);
            }
            case TYPE_JD_4IN1_ALARM_NOISE: {
                return ThemeManager.getString(R.string.mul4_alarm_noise);
            }
            case TYPE_JD_4IN1_ALARM_TEMP: {
                // Only 2 means high here; every other extra type value, including 0, is shown as
                // low.
                if (item.mExType == 2) {
                    return ThemeManager.getString(R.string.mul4_alarm_temp_high);
                } else {
                    return ThemeManager.getString(R.string.mul4_alarm_temp_low);
                }
            }
            case TYPE_JD_4IN1_ALARM_HUMIDITY: {
                if (item.mExType == 2) {
                    return ThemeManager.getString(R.string.mul4_alarm_hum_high);
                } else {
                    return ThemeManager.getString(R.string.mul4_alarm_hum_low);
                }
            }
            default:break;
        }
        return null;
    }

    /**
     * Acts as a filter: the four alarm types go through the parent's check and every other record
     * yields null.
     */
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem srcItem) {
        switch (srcItem.mType) {
            case TYPE_JD_4IN1_ALARM_CO2:
            case TYPE_JD_4IN1_ALARM_NOISE:
            case TYPE_JD_4IN1_ALARM_TEMP:
            case TYPE_JD_4IN1_ALARM_HUMIDITY: {
                return super.checkHisItem(srcItem);
            }
            default: break;
        }
        return null;
    }

    /**
     * Each alarm kind has its own color. Unknown types get the temperature color, so this never
     * fails to return a value.
     */
    public int getColor(ClibMcbHisRecdItem item) {
        switch (item.mType){
            case TYPE_JD_4IN1_ALARM_CO2: {
                return ThemeManager.getColor(R.color.mul4_his_co2);
            }
            case TYPE_JD_4IN1_ALARM_NOISE: {
                return ThemeManager.getColor(R.color.mul4_his_noise);
            }
            case TYPE_JD_4IN1_ALARM_TEMP: {
                return ThemeManager.getColor(R.color.mul4_his_temp);
            }
            case TYPE_JD_4IN1_ALARM_HUMIDITY: {
                return ThemeManager.getColor(R.color.mul4_his_hum);
            }
            default: break;
        }
        return ThemeManager.getColor(R.color.mul4_his_temp);
    }

}
