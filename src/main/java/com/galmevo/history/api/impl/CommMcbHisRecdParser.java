/*
 * Turns a ClibMcbHisRecdItem into display data: a description string, a background colour and a
 * list-row model, all chosen by mType. Only types 1 and 3 are mapped. checkHisItem marks
 * timestamps below a fixed cutoff as -1 by changing the item in place.
 */
package com.galmevo.history.api.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.R;
import com.galmevo.history.api.IHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;

/**
 * 通用历史记录解析器类
 */
public class CommMcbHisRecdParser implements IHisRecdParser<ClibMcbHisRecdItem> {
    /**
     * Stored by setHandle; none of the parsing methods read it.
     */
    protected int mHandle = 0;

    public void setHandle(int handle) {
        this.mHandle = handle;
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem hisItem) {
        // Types other than 1 and 3 fall through the switch, so the caller receives null.
        String desc = null;
        switch (hisItem.mType) {
            case 1: // 震动
                desc = ThemeManager.getString(R.string.hsry_comm_vibrate);
                break;
            case 3: // 低电量
                desc = ThemeManager.getString(R.string.hsry_comm_low_power);
                break;
        }
        return desc;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem hisItem) {
        // Unmapped types return 0 rather than a theme colour.
        int color = 0;
        switch (hisItem.mType) {
            case 1: // 震动
                color = ThemeManager.getColor(R.color.comm_yellow);
                break;
            case 3: // 低电量
                color = ThemeManager.getColor(R.color.comm_rose_red);
                break;
        }
        return color;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem hisItem) {
        // For unmapped types no row model is built and null is returned, so callers need to handle
        // a missing row.
        HisRecordLvItemData itemData = null;
        switch (hisItem.mType) {
            case 1: // 震动
                // The row is built from the item's timestamp as is; callers that want invalid
                // timestamps marked should run checkHisItem first.
                itemData = new HisRecordLvItemData(hisItem.mTimeStamp);
                itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hsry_comm_vibrate));
                break;
            case 3: // 低电量
                itemData = new HisRecordLvItemData(hisItem.mTimeStamp);
                itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_RED);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hsry_comm_low_power));
                break;
        }
        return itemData;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem hisItem) {
        // 早于 2000-01-01 的时间戳视为无效, 设置为 -1
        if(hisItem.mTimeStamp < 946656000){
            // The same item object is changed and returned, so the caller's reference also carries
            // -1 afterwards.
            hisItem.mTimeStamp = -1;
        }
        return hisItem;
    }
}
