/*
 * Turns lock history records into display text and decides which records are shown, keyed on each
 * record's mType, with mValue picking the variant. checkHisItem filters: door, force, low-power,
 * lock and doorbell types go to the base check, invasion records pass only for the password,
 * fingerprint or card error values, and every other type returns null. parseHisItemDesc builds the
 * text, falling back to the base parser for types it does not know.
 */
package com.galmevo.ytlock.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.ytlock.R;

import java.util.Locale;

public class YtLockHisRecdParser extends CommMcbHisRecdParser {

    public static final byte TYPE_DOOR_ONOFF = 0;
    public static final byte TYPE_FORCE_DOOR = 1;
    public static final byte TYPE_FORCE_LOCK = 2;
    public static final byte TYPE_LOW_POWER = 3;
    public static final byte TYPE_LOCK_ONOFF = 4;
    public static final byte TYPE_INVASION = 5;
    public static final byte TYPE_DOORBELL = 6;

    /**
     * These values are compared against mValue. The three error codes only have meaning under
     * TYPE_INVASION.
     */
    public static final byte VALUE_TRUE = 1;
    public static final byte VALUE_FALSE = 0;
    public static final byte VALUE_PWD_ERROR = 14;
    public static final byte VALUE_FINGER_ERROR = 17;
    public static final byte VALUE_CARD_ERROR = 10;

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            default:
                break;
        }
        return super.parseHisItemLv(item);
    }


    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        String desc = "";
        switch (item.mType) {
            case TYPE_DOOR_ONOFF:
                // Only VALUE_TRUE gives the open text; any other value, not just VALUE_FALSE,
                // gives the closed text.
                desc = item.mValue == VALUE_TRUE ?
                        ThemeManager.getString(R.string.ylck_his_door_open) :
                        ThemeManager.getString(R.string.ylck_his_door_close);
                break;
            case TYPE_FORCE_DOOR:
                desc = ThemeManager.getString(R.string.ylck_his_door_warm);
                break;
            case TYPE_FORCE_LOCK:
                desc = ThemeManager.getString(R.string.ylck_his_lock_warm);
                break;
            case TYPE_LOW_POWER:
                desc = ThemeManager.getString(R.string.ylck_his_battery_low);
                break;
            case TYPE_LOCK_ONOFF:
                if (item.mValue == VALUE_TRUE) {
                    // The user label is mExType followed by mExValue zero-padded to two digits.
                    // For example, if mExType renders as 3 and mExValue is 7, the label is "307".
                    // The label replaces the [@] marker in the unlock template.
                    String userStr = item.mExType + String.format(Locale.getDefault(), "%02d", item.mExValue);
                    desc = ThemeManager.getString(R.string.ylck_his_user_unlock);
                    desc = desc.replace("[@]", userStr);
                } else {
                    desc = ThemeManager.getString(R.string.ylck_his_locked);
                }
                break;
            case TYPE_INVASION:
                // Any other mValue leaves desc as the empty string. checkHisItem rejects these
                // same records by returning null for them.
                if (item.mValue == VALUE_PWD_ERROR) {
                    desc = ThemeManager.getString(R.string.ylck_his_invasion_password);
                } else if (item.mValue == VALUE_FINGER_ERROR) {
                    desc = ThemeManager.getString(R.string.ylck_his_invasion_finger);
                } else if (item.mValue == VALUE_CARD_ERROR) {
                    desc = ThemeManager.getString(R.string.ylck_his_invasion_card);
                }
                break;
            case TYPE_DOORBELL:
                desc = ThemeManager.getString(R.string.ylck_his_doorbell);
                break;
            default:
                desc = super.parseHisItemDesc(item);
                break;
        }
        return desc;
    }

    /**
     * 重写该方法，以过滤掉不需要展示的数据
     *
     * @param item 待展示的历史记录数据
     * @return 返回处理后的历史记录数据, 当返回null时, 表示过滤掉该条记录不展示
     */
    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case TYPE_DOOR_ONOFF:
            case TYPE_FORCE_DOOR:
            case TYPE_FORCE_LOCK:
            case TYPE_LOW_POWER:
            case TYPE_LOCK_ONOFF:
            case TYPE_DOORBELL:
            return super.checkHisItem(item);
            // Only the three error values that parseHisItemDesc can describe are kept. Any other
            // invasion value breaks out to the final return null.
            case TYPE_INVASION:
                if (item.mValue == VALUE_PWD_ERROR || item.mValue == VALUE_FINGER_ERROR
                        || item.mValue == VALUE_CARD_ERROR) {
                    return super.checkHisItem(item);
                }
                break;
            default:
                break;
        }
        return null;
    }
}
