/*
 * Extends the HmSensor history parser so that records of type 0x5, the self-inspection records,
 * get their own list item, text, color and timestamp check. Every other record type goes to the
 * superclass unchanged. Each overridden method tests the type first and delegates when it does not
 * match. An inspection mValue of zero or below renders the "normal" string; a positive value
 * renders the "alarm" string with the value as an extra argument. The time text comes from
 * parseTimeStamp, which spans the eight hours ending at the record time.
 */
package com.galmevo.cosensor.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.cosensor.R;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.hmsensor.impl.HmSensorHisRecdParser;
import com.galmevo.wukit.tools.system.SysUtils;

public class CoWuanSensorHisRecdParser extends HmSensorHisRecdParser {
    private static final byte TYPE_CO_INSPECT       = 0x5;  // 自检记录


    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem hisItem) {
        if (hisItem.mType != TYPE_CO_INSPECT) {
            return super.parseHisItemLv(hisItem);
        }

        // The list item is built from the record timestamp, and the label color matches the one
        // getBgColor returns for this type.
        HisRecordLvItemData lvItemData = new HisRecordLvItemData(hisItem.mTimeStamp);
        lvItemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_inspect);
        lvItemData.itemTypeColor = ThemeManager.getColor(R.color.hmsr_his_alarm_pause_cancel_color);
        // Any positive mValue is treated as an abnormal result and is passed into the alarm string
        // as a format argument.
        if (hisItem.mValue <= 0) {
            // 自检结果正常
            lvItemData.itemDesc = new SpannableString(
                    ThemeManager.getString(R.string.cosr_history_inspect_normal,
                            parseTimeStamp(hisItem.mTimeStamp)));
        } else {
            // 自检结果异常
            lvItemData.itemDesc = new SpannableString(
                    ThemeManager.getString(R.string.cosr_history_inspect_alarm,
                            parseTimeStamp(hisItem.mTimeStamp), hisItem.mValue));
        }
        return lvItemData;
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem hisItem) {
        if (hisItem.mType != TYPE_CO_INSPECT) {
            return super.parseHisItemDesc(hisItem);
        }

        // Only records from the history set carry a time range. Other records format the same
        // strings with an empty time argument.
        if (hisItem.isFromHistorySet()) {
            String startTimeStr = parseTimeStamp(hisItem.mTimeStamp);
            String historyDesc;
            if (hisItem.mValue <= 0) {
                historyDesc = ThemeManager.getString(R.string.cosr_history_inspect_normal, startTimeStr);
            } else {
                historyDesc = ThemeManager.getString(R.string.cosr_history_inspect_alarm, startTimeStr, hisItem.mValue);
            }
            return historyDesc;
        } else {
            String historyDesc;
            if (hisItem.mValue <= 0) {
                historyDesc = ThemeManager.getString(R.string.cosr_history_inspect_normal, "");
            } else {
                historyDesc = ThemeManager.getString(R.string.cosr_history_inspect_alarm, "", hisItem.mValue);
            }
            return historyDesc;
        }
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem hisItem) {
        if (hisItem.mType != TYPE_CO_INSPECT) {
            return super.getBgColor(hisItem);
        } else {
            return ThemeManager.getColor(R.color.hmsr_his_alarm_pause_cancel_color);
        }
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem hisItem) {
        if (hisItem.mType != TYPE_CO_INSPECT) {
            return super.checkHisItem(hisItem);
        }

        // Timestamps below this threshold are replaced with -1 rather than kept, and the record is
        // changed in place and returned.
        if (hisItem.mTimeStamp < 946656000) {    // 2000年1月1日 00:00:00 对应的时间戳
            hisItem.mTimeStamp = -1;
        }

        return hisItem;
    }

    // 显示为 "8小时前的时间-当前时间"
    private String parseTimeStamp(int timeStamp) {
        // 28800 seconds is eight hours, so a record at 10:30 shows as "02:30-10:30". The
        // subtraction is done on the raw int before formatting.
        return SysUtils.Time.getFormatTime("HH:mm", timeStamp - 28800)
                + "-" +
                SysUtils.Time.getFormatTime("HH:mm", timeStamp);
    }


}
