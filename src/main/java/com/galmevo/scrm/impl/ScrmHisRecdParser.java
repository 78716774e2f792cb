/*
 * Turns the remote's history records into display data: a list item with title, description and
 * colour, a plain description string, a background colour, and a filter that decides which records
 * are kept. Each method switches on the record type and reads the record value either as a battery
 * state or as a key id cast to a byte. setHandle must run first, because the list-item path names
 * keys through the device it looks up, while the plain description uses default key names only.
 * Unknown types are rejected by checkHisItem, and the list-item and colour methods hand them to
 * the parent class.
 */
package com.galmevo.scrm.impl;

import android.text.SpannableString;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;

/**
 * 无线遥控器历史记录解析类
 *
 */
public class ScrmHisRecdParser extends CommMcbHisRecdParser {

    /**
     * These are the record type codes compared against mType, and only these four pass
     * checkHisItem.
     */
    private static final int TYPE_EXE = 0;      /* 使用 */
    private static final int TYPE_BATTERY = 3;  /* 电量 */
    private static final int TYPE_EDIT = 4;     /* 编辑 */
    private static final int TYPE_RENAME = 5;   /* 重命名 */

    /**
     * The device is looked up in setHandle and stays null until then; parseHisItemLv reads it to
     * resolve key names.
     */
    private ScrmSlave mSlave;

    @Override
    public void setHandle(int handle) {
        super.setHandle(handle);
        // This runs after super.setHandle, so the lookup uses mHandle as the parent leaves it.
        mSlave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem clibHis) {
        // Outside Chinese, a space separates the action text from the key name (label + " " +
        // name). In Chinese the two are joined directly.
        boolean bSmall = !ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
        String space = bSmall ? " " : "";
        StringBuilder sb = new StringBuilder();

        HisRecordLvItemData item;
        switch (clibHis.mType) {
            // Value 1 picks the low-battery texts and 0 the normal ones. Any other value breaks
            // out of the switch and is shown as an edit record below, which getBgColor matches
            // with the edit colour.
            case TYPE_BATTERY:
                if (1 == clibHis.mValue) {
                    item = new HisRecordLvItemData(clibHis.mTimeStamp);
                    item.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_low_battery_title);
                    item.itemDesc = new SpannableString(ThemeManager.getString(R.string.scrm_his_low_battery_desc));
                    item.itemTypeColor = ThemeManager.getColor(R.color.scrm_his_low_battery_color);
                    return item;
                } else if (0 == clibHis.mValue) {
                    item = new HisRecordLvItemData(clibHis.mTimeStamp);
                    item.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_normal_battery_title);
                    item.itemDesc = new SpannableString(ThemeManager.getString(R.string.scrm_his_normal_battery_desc));
                    item.itemTypeColor = ThemeManager.getColor(R.color.scrm_his_normal_battery_color);
                    return item;
                }
                // 其他电量值按编辑记录显示
                break;

            case TYPE_EXE:
                item = new HisRecordLvItemData(clibHis.mTimeStamp);
                item.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_exe_title);
                sb.append(ThemeManager.getString(R.string.scrm_his_exe_desc));
                sb.append(space);
                // The key name comes from the device set in setHandle, with the value cast to byte
                // as the key id; rename and edit records use the same lookup.
                sb.append(ScrmSlave.getRealOrDefaultKeyName(mSlave, (byte) clibHis.mValue));
                item.itemDesc = new SpannableString(sb.toString());
                item.itemTypeColor = ThemeManager.getColor(R.color.scrm_his_exe_color);
                return item;

            // Edit records share the code after the switch with unmatched battery values.
            case TYPE_EDIT:
                break;

            case TYPE_RENAME:
                item = new HisRecordLvItemData(clibHis.mTimeStamp);
                item.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_rename_title);
                sb.append(ThemeManager.getString(R.string.scrm_his_rename_desc));
                sb.append(space);
                sb.append(ScrmSlave.getRealOrDefaultKeyName(mSlave, (byte) clibHis.mValue));
                item.itemDesc = new SpannableString(sb.toString());
                item.itemTypeColor = ThemeManager.getColor(R.color.scrm_his_rename_color);
                return item;

            default:
                return super.parseHisItemLv(clibHis);
        }
        // Only TYPE_EDIT and battery records whose value is neither 0 nor 1 reach this point.
        item = new HisRecordLvItemData(clibHis.mTimeStamp);
        item.itemTypeDesc = ThemeManager.getString(R.string.scrm_his_edit_title);
        sb.append(ThemeManager.getString(R.string.scrm_his_edit_desc));
        sb.append(space);
        sb.append(ScrmSlave.getRealOrDefaultKeyName(mSlave, (byte) clibHis.mValue));
        item.itemDesc = new SpannableString(sb.toString());
        item.itemTypeColor = ThemeManager.getColor(R.color.scrm_his_edit_color);
        return item;
    }

    /**
     * This builds the same sentence as the list item's description but uses default key names
     * only, so it needs no device. Battery values other than 0 or 1, and unknown types, give an
     * empty string.
     */
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem clibHis) {
        boolean bSmall = !ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH);
        String space = bSmall ? " " : "";
        StringBuilder sb = new StringBuilder();

        switch (clibHis.mType) {
            case TYPE_BATTERY:
                if (1 == clibHis.mValue) {
                    sb.append(ThemeManager.getString(R.string.scrm_his_low_battery_desc));
                } else if (0 == clibHis.mValue) {
                    sb.append(ThemeManager.getString(R.string.scrm_his_normal_battery_desc));
                }
                break;

            case TYPE_EXE:
                sb.append(ThemeManager.getString(R.string.scrm_his_exe_desc));
                sb.append(space);
                sb.append(ScrmSlave.getDefaultKeyName((byte) clibHis.mValue));
                break;

            case TYPE_EDIT:
                sb.append(ThemeManager.getString(R.string.scrm_his_edit_desc));
                sb.append(space);
                sb.append(ScrmSlave.getDefaultKeyName((byte) clibHis.mValue));
                break;

            case TYPE_RENAME:
                sb.append(ThemeManager.getString(R.string.scrm_his_rename_desc));
                sb.append(space);
                sb.append(ScrmSlave.getDefaultKeyName((byte) clibHis.mValue));
                break;

            default:
                break;
        }
        return sb.toString();
    }

    /**
     * The colour for each type matches parseHisItemLv: unmatched battery values fall to the edit
     * colour after the switch, and unknown types go to the parent.
     */
    @Override
    public int getBgColor(ClibMcbHisRecdItem clibHis) {
        switch (clibHis.mType) {
            case TYPE_BATTERY:
                if (1 == clibHis.mValue) {
                    return ThemeManager.getColor(R.color.scrm_his_low_battery_color);
                } else if (0 == clibHis.mValue) {
                    return ThemeManager.getColor(R.color.scrm_his_normal_battery_color);
                }
                break;

            case TYPE_EXE:
                return ThemeManager.getColor(R.color.scrm_his_exe_color);

            case TYPE_EDIT:
                return ThemeManager.getColor(R.color.scrm_his_edit_color);

            case TYPE_RENAME:
                return ThemeManager.getColor(R.color.scrm_his_rename_color);

            default:
                return super.getBgColor(clibHis);
        }
        return ThemeManager.getColor(R.color.scrm_his_edit_color);
    }

    /**
     * Any type other than the four above returns null before the parent's own check runs; known
     * types return whatever the parent returns.
     */
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem clibHistory) {
        switch (clibHistory.mType) {
            case TYPE_EXE:
            case TYPE_BATTERY:
            case TYPE_EDIT:
            case TYPE_RENAME:
                break;
            default:
                return null;
        }
        return super.checkHisItem(clibHistory);
    }

}
