/*
 * Turns formaldehyde detector history records into text, list row data and background colors, and
 * decides which records the list keeps. Alarm (7), back-to-safe (8), inspection (9) and power (3)
 * records get detector-specific handling; for other types the first three methods defer to the
 * base parser, while checkHisItem returns null. Density-bearing records carry a 16-bit value split
 * across two fields, converted to mg/m³ by ClibCh2oStat.
 */
package com.galmevo.ch2o.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 甲醛检测记录解析.
 */
public class Ch2oHisRecdParser extends CommMcbHisRecdParser {
    /** 甲醛报警 */
    private final static byte TYPE_CH2O_EXCEED = 7;
    /** 甲醛恢复安全 */
    private final static byte TYPE_CH2O_SAFE = 8;
    /** 点检记录 */
    private final static byte TYPE_CH2O_INSPECT = 9;

    /**
     * Short description per record type. For type 3 a value of 1 selects the low-power text and
     * any other value the full-power text.
     */
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case TYPE_CH2O_EXCEED:
                return SysUtils.Text.format(
                        ThemeManager.getString(R.string.aicm_com_alarm), "");
            case TYPE_CH2O_SAFE:
                return ThemeManager.getString(R.string.ch2o_history_ctrl_normal);
            case 3: // 电量
                return item.mValue == 1 ? SysUtils.Text.format(
                        ThemeManager.getString(R.string.aicm_com_alarm_low_power), "")
                        : SysUtils.Text.format(
                        ThemeManager.getString(R.string.aicm_com_alarm_full_power), "");
            case TYPE_CH2O_INSPECT:
                // Records from the history set carry a density, rebuilt from mValue as low byte
                // and mExValue as high byte, e.g. 0x2C and 0x01 give 0x012C = 300; other
                // inspection records get the plain text.
                if (item.isFromHistorySet()) {
                    return ThemeManager.getString(R.string.ch2o_history_desc_inspect,
                            ClibCh2oStat.getDensityMgPerStere(
                                    item.mValue & 0xff | ((item.mExValue << 8) & 0xff00)));
                } else {
                    return ThemeManager.getString(R.string.ch2o_history_ctrl_inspect);
                }
            default:
                break;
        }
        return super.parseHisItemDesc(item);
    }

    /**
     * Builds one list row stamped with the record's time: colored icon, type label and
     * description. Other types return the base parser's row instead of this one.
     */
    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        HisRecordLvItemData lvData = new HisRecordLvItemData(item.mTimeStamp);

        switch (item.mType) {
            case TYPE_CH2O_EXCEED:
                // 危险警告
                lvData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(
                        HisRecordLvItemData.DrawableColor.YELLOW);
                lvData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);

                // Masking with 0xff keeps a negative mValue from spilling sign bits into the high
                // byte, e.g. a byte of -56 contributes 200.
                int density = item.mValue & 0xff | ((item.mExValue << 8) & 0xff00);
                String text = SysUtils.Text.format(
                        ThemeManager.getString(R.string.ch2o_history_desc_alrm),
                        ClibCh2oStat.getDensityMgPerStere(density));
                lvData.itemDesc = new SpannableString(text);

                break;
            case TYPE_CH2O_SAFE:
                // 恢复安全
                lvData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(
                        HisRecordLvItemData.DrawableColor.VIOLET);
                lvData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_recover);
                lvData.itemDesc = new SpannableString(
                        ThemeManager.getString(R.string.ch2o_history_desc_normal));
                break;
            case TYPE_CH2O_INSPECT:
                lvData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(
                        HisRecordLvItemData.DrawableColor.BLUE);
                lvData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_inspect);
                // Reuses the density variable declared in the alarm case, as both share the
                // switch's scope.
                density = item.mValue & 0xff | ((item.mExValue << 8) & 0xff00);
                lvData.itemDesc = new SpannableString(
                        ThemeManager.getString(R.string.ch2o_history_desc_inspect,
                        ClibCh2oStat.getDensityMgPerStere(density)));
                break;
            case 3: // 电量
                lvData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                // Only a low-power record (value 1) gets a description, built by parseHisItemDesc;
                // other power records show just icon and label.
                if (item.mValue == 1) {
                    // 欠压
                    lvData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(
                            HisRecordLvItemData.DrawableColor.LIGHT_RED);
                    lvData.itemDesc = new SpannableString(parseHisItemDesc(item));
                } else {
                    lvData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(
                            HisRecordLvItemData.DrawableColor.VIOLET);
                }
                break;
            default:
                return super.parseHisItemLv(item);
        }

        return lvData;
    }

    /**
     * Background color per type; a power record uses rose red only when low, and the safe color
     * otherwise.
     */
    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case TYPE_CH2O_EXCEED:
                return ThemeManager.getColor(R.color.comm_yellow);
            case TYPE_CH2O_SAFE:
                return ThemeManager.getColor(R.color.ch2o_alarm_safe);
            case 3: // 电量
                return item.mValue == 1 ? ThemeManager.getColor(R.color.comm_rose_red)
                        : ThemeManager.getColor(R.color.ch2o_alarm_safe);
            case TYPE_CH2O_INSPECT:
                return ThemeManager.getColor(R.color.comm_light_blue);
            default:
                break;
        }
        return super.getBgColor(item);
    }

    /**
     * Keeps only the four handled types, letting the base parser check them, and returns null for
     * every other type.
     */
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case TYPE_CH2O_EXCEED:      // 报警
            case TYPE_CH2O_SAFE:        // 恢复安全
            case TYPE_CH2O_INSPECT:     // 点检
            case 3:                     // 低电量
                return super.checkHisItem(item);
            default:
                break;
        }

        return null;
    }
}
