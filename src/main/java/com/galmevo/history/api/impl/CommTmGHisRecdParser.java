/*
 * Shared display mapping for ClibTmGHisRecdItem history: a description, a background colour and a
 * list-row model, each chosen by mType. Only types 1 and 3 are mapped. checkHisItem marks
 * timestamps below a fixed cutoff as -1 on the same item. The class is abstract, so the rest of
 * IHisRecdTmGParser is left to subclasses, which get the device handle through the constructor.
 */
package com.galmevo.history.api.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.R;
import com.galmevo.history.api.IHisRecdTmGParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;

public abstract class CommTmGHisRecdParser implements IHisRecdTmGParser {
    // 合采参数
    public static final byte HC_TYPE_ALL = 0;

    /**
     * Device handle given to the constructor; none of the methods here read it.
     */
    protected int mHandle = 0;

    public CommTmGHisRecdParser(int handle) {
        this.mHandle = handle;
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem item) {
        // Types other than 1 and 3 reach the default branch and return null.
        String desc = null;
        switch (item.mType) {
            case 1: // 震动
                desc = ThemeManager.getString(R.string.hsry_comm_vibrate);
                break;
            case 3: // 低电量
                desc = ThemeManager.getString(R.string.hsry_comm_low_power);
                break;
            default:
                break;
        }
        return desc;
    }

    @Override
    public int getBgColor(ClibTmGHisRecdItem item) {
        // Unmapped types return 0 rather than a theme colour.
        int color = 0;
        switch (item.mType) {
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
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem item) {
        // For unmapped types no row model is created and null is returned.
        HisRecordLvItemData itemData = null;
        switch (item.mType) {
            case 1: // 震动
                // Uses the item's timestamp as is; the -1 marking from checkHisItem applies only
                // if the caller ran it first.
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hsry_comm_vibrate));
                break;
            case 3: // 低电量
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_RED);
                itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                itemData.itemDesc = new SpannableString(ThemeManager.getString(R.string.hsry_comm_low_power));
                break;
        }
        return itemData;
    }

    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem item) {
        // 早于 2000-01-01 的时间戳视为无效, 设置为 -1
        if (item.mTimeStamp < 946656000) {
            // The passed item is changed in place and returned, so the caller's copy also holds
            // -1.
            item.mTimeStamp = -1;
        }
        return item;
    }
}
