/*
 * Turns stored history records for one device kind into list rows, row text and background colors,
 * keyed on each record's type code and its 0/1 value. checkHisItem decides which records are kept:
 * low-power records always go on to the parent check, type 0 only with value 1, and types 2 and 4
 * only with value 0 or 1. Every other type is dropped as null. parseHisItemLv reuses
 * parseHisItemDesc for the row text. getBgColor and parseHisItemDesc fall back to the parent class
 * for any type/value pair they don't handle, and no state is kept between calls.
 */
package com.galmevo.ifmt.impl;

import android.text.SpannableString;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommTmGHisRecdParser;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.ifmt.R;

public class InfrMagnetHisRecdParser extends CommTmGHisRecdParser {

    /**
     * Type codes as stored in each record's mType; only 0 is public, and the codes are not
     * consecutive (0, 2, 3, 4).
     */
    public final static int EX_TYPE_INFREMAGNET2IN1_INFRE = 0; // 人体
    private final static int EX_TYPE_INFREMAGNET2IN1_DEFENSE = 2; // 布防
    private final static int EX_TYPE_INFREMAGNET2IN1_MAGNET = 4; // 磁铁
    // 电量过低
    private final static int EX_TYPE_INFREMAGNET2IN1_LOW_POWER = 3;

    /**
     * mode is passed straight to the parent parser.
     */
    public InfrMagnetHisRecdParser(int mode) {
        super(mode);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibTmGHisRecdItem dbItem) {
        // The row is keyed by the record's timestamp, and its description text comes from
        // parseHisItemDesc, so the two methods must agree for the same type/value.
        HisRecordLvItemData lvItem = new HisRecordLvItemData(dbItem.mTimeStamp);
        lvItem.itemDesc = new SpannableString(parseHisItemDesc(dbItem));
        // Only value 1 on type 0, and 0 or 1 on types 2 and 4, set a label and icon; any other
        // value, for example type 4 with value 2, leaves itemTypeDesc and itemTypeDrawable as the
        // constructor left them.
        switch (dbItem.mType) {
            case EX_TYPE_INFREMAGNET2IN1_INFRE:
                if (dbItem.mValue == 1) {
                    lvItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_detect);
                    lvItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BROWN);
                }
                break;
            case EX_TYPE_INFREMAGNET2IN1_MAGNET:
                if (dbItem.mValue == 1) {
                    lvItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                    lvItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_GREEN);
                } else if (dbItem.mValue == 0) {
                    lvItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_off);
                    lvItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.DEEP_BLUE);
                }
                break;
            case EX_TYPE_INFREMAGNET2IN1_LOW_POWER:
                // Low-power records get a label and icon whatever their value.
                lvItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                lvItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
                break;
            case EX_TYPE_INFREMAGNET2IN1_DEFENSE:
                if (dbItem.mValue == 1) {
                    lvItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_on);
                    lvItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.VIOLET);
                } else if (dbItem.mValue == 0) {
                    lvItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_guard_off);
                    lvItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.RED);
                }
                break;
            // Any unlisted type, e.g. 7, is labelled as danger with the same yellow icon as low
            // power, although checkHisItem returns null for such types.
            default:
                lvItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                lvItem.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
                break;
        }
        return lvItem;

    }

    @Override
    public int getBgColor(ClibTmGHisRecdItem item) {
        // Returns a color only for the type/value pairs that parseHisItemLv labels; unmatched
        // pairs, e.g. type 0 with value 0, break out of the switch and use the parent's color.
        switch (item.mType) {
            case EX_TYPE_INFREMAGNET2IN1_INFRE:
                if (item.mValue == 1) {
                    return ThemeManager.getColor(R.color.ifmt_his_color_type_true);
                }
                break;
            case EX_TYPE_INFREMAGNET2IN1_MAGNET:
                if (item.mValue == 1) {
                    //断开
                    return ThemeManager.getColor(R.color.ifmt_his_color_magnet_open);
                } else if (item.mValue == 0) {
                    // 吸合
                    return ThemeManager.getColor(R.color.ifmt_his_color_magnet_close);
                }
                break;
            case EX_TYPE_INFREMAGNET2IN1_LOW_POWER:
                return ThemeManager.getColor(R.color.ifmt_his_color_low_power);
            case EX_TYPE_INFREMAGNET2IN1_DEFENSE:
                if (item.mValue == 1) {
                    return ThemeManager.getColor(R.color.ifmt_his_color_defns_true);
                } else if (item.mValue == 0) {
                    return ThemeManager.getColor(R.color.ifmt_his_color_defns_false);
                }
                break;
            default:
                break;
        }
        return super.getBgColor(item);
    }

    @Override
    public String parseHisItemDesc(ClibTmGHisRecdItem item) {
        // Mirrors getBgColor's cases; a pair not handled here, such as type 2 with value 5, takes
        // the parent's text.
        switch (item.mType) {
            case EX_TYPE_INFREMAGNET2IN1_INFRE:
                if (item.mValue == 1) {
                    return ThemeManager.getString(R.string.ifmt_his_body);
                }
                break;
            case EX_TYPE_INFREMAGNET2IN1_MAGNET:
                if (item.mValue == 1) {
                    //断开
                    return ThemeManager.getString(R.string.ifmt_his_open);
                } else if (item.mValue == 0) {
                    // 吸合
                    return ThemeManager.getString(R.string.ifmt_his_close);
                }
                break;
            case EX_TYPE_INFREMAGNET2IN1_LOW_POWER:
                return ThemeManager.getString(R.string.hsry_comm_low_power);
            case EX_TYPE_INFREMAGNET2IN1_DEFENSE:
                if (item.mValue == 1) {
                    return ThemeManager.getString(R.string.ifmt_his_defense);
                } else if (item.mValue == 0) {
                    return ThemeManager.getString(R.string.ifmt_his_defense_no);
                }
                break;
            default:
                break;
        }
        return super.parseHisItemDesc(item);
    }

    @Override
    public ClibTmGHisRecdItem checkHisItem(ClibTmGHisRecdItem dbItem) {
        // Returning null drops the record; a kept record is whatever the parent check returns for
        // it.
        switch (dbItem.mType) {
            case EX_TYPE_INFREMAGNET2IN1_LOW_POWER:
                return super.checkHisItem(dbItem);
            case EX_TYPE_INFREMAGNET2IN1_INFRE:
                if (dbItem.mValue == 1) {
                    return super.checkHisItem(dbItem);
                } else {
                    return null;
                }
            case EX_TYPE_INFREMAGNET2IN1_MAGNET:
            case EX_TYPE_INFREMAGNET2IN1_DEFENSE:
                if (dbItem.mValue == 0 || dbItem.mValue == 1) {
                    return super.checkHisItem(dbItem);
                } else {
                    return null;
                }
            default:
                return null;
        }
    }

    @Override
    public boolean isFilterType(int type, ClibTmGHisRecdItem clItem) {
        return true;
    }

    @Override
    public String getItemDesc(int type) {
        return null;
    }
}
