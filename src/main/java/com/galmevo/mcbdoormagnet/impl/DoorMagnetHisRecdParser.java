/*
 * Maps door magnet history records to text, point colours and list rows. Type 0 (door opened or
 * closed) is handled here, and other types go to CommMcbHisRecdParser. checkHisItem is the filter
 * the control fragment applies before calling the other methods, so only types 0, 1 and 3 reach
 * them.
 */
package com.galmevo.mcbdoormagnet.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.mcbdoormagnet.R;

/**
 * 门磁设备的历史解析器
 *
 */
public class DoorMagnetHisRecdParser extends CommMcbHisRecdParser {
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        String strDesc;
        switch (item.mType) {
            case 0:                                                     // 门开关门
                // Any value other than 1, not just 0, is shown as a closed door.
                if (item.mValue == 1) {
                    strDesc = ThemeManager.getString(R.string.drmg_his_door_open);
                } else {
                    strDesc = ThemeManager.getString(R.string.drmg_his_door_close);
                }
                break;
            // Type 3 always uses the low-battery text, whatever its value.
            case 3:                                                     // 电池低电量
                strDesc = ThemeManager.getString(R.string.drmg_his_power_low);
                break;
            default:
                strDesc = super.parseHisItemDesc(item);
                break;
        }
        return strDesc;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        int color;
        switch (item.mType) {
            case 0:                                                     // 门开关门
                // Open records get the red point colour and every other type-0 value gets blue;
                // other types take the base colour.
                if (item.mValue == 1) {
                    color = ThemeManager.getColor(R.color.drmg_his_recd_red);
                } else {
                    color = ThemeManager.getColor(R.color.drmg_his_recd_blue);
                }
                break;
            default:
                color = super.getBgColor(item);
                break;
        }
        return color;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        // This row object is filled only for type 0; for any other type it is discarded and the
        // base parser's row is returned instead.
        HisRecordLvItemData itemData = new HisRecordLvItemData(item.mTimeStamp);
        switch (item.mType) {
            case 0:                                                     // 门开关门
                if (item.mValue == 1) {
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_RED);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.drmg_door_open));
                } else {
                    itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.drmg_door_close));
                }
                break;
            default:
                itemData = super.parseHisItemLv(item);
                break;
        }
        return itemData;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Types 0, 1 and 3 go on to the base check, which may still reject them; any other type
        // returns null and is dropped from the history list.
        switch (item.mType){
            case 0:                                                     // 门开关门
                break;
            case 1:
            case 3:                                                     // 电池低电量
                return super.checkHisItem(item);
            default:
                return null;
        }
        return super.checkHisItem(item);
    }
}
