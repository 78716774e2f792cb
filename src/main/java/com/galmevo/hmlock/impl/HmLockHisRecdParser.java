/*
 * Extends the shared history-record parser with lock-specific handling of record types 2, 3 and 4,
 * and leaves all other presentation to the base class. checkHisItem acts as a filter: only those
 * three types go through the base check, and every other type is dropped as null. The builders
 * call each other, so parseHisItemLv reuses getBgColor and parseHisItemDesc for types 2 and 4. The
 * lock device is looked up from the handle and cached, and it is looked up again whenever a user
 * name is needed.
 */
package com.galmevo.hmlock.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.dev.McbHmLockSlave;

public class HmLockHisRecdParser extends CommMcbHisRecdParser {
    /**
     * Lock device for the current handle; null until a lookup succeeds, and left unchanged when
     * the handle does not resolve to a lock.
     */
    private McbHmLockSlave mMcbHmLockSlave;

    @Override
    public void setHandle(int handle) {
        super.setHandle(handle);
        // Resolves the lock device as soon as the handle is set, so later user-name lookups have
        // it.
        refreshLockSlave();
    }

    private void refreshLockSlave() {
        BaseDev apiDev = UiShareData.sApiFactory.getDev(mHandle);
        if (apiDev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) apiDev;
        }
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        String desc;
        switch (item.mType) {
            case 2:
                desc = ThemeManager.getString(R.string.hmck_his_force_lock);
                break;
            case 3:
                desc = ThemeManager.getString(R.string.hsry_comm_low_power);
                break;
            case 4:
                // Looked up again before each use, so the device currently registered for mHandle
                // is used rather than an earlier one.
                refreshLockSlave();
                // Type 4 has no fixed text: its value is narrowed to a byte and resolved to a user
                // name through the lock device.
                desc = McbHmLockSlave.parseUserName(mMcbHmLockSlave, (byte)item.mValue);
                break;
            default:
                desc = super.parseHisItemDesc(item);
                break;
        }
        return desc;
    }

    @Override
    public int getBgColor(ClibMcbHisRecdItem item) {
        int color;
        switch (item.mType) {
            case 4:
                color = ThemeManager.getColor(R.color.hmck_his_lock_onoff);
                break;
            case 2:
                color = ThemeManager.getColor(R.color.hmck_his_lock_force);
                break;
            default:
                color = super.getBgColor(item);
                break;
        }
        return color;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        HisRecordLvItemData itemData;
        switch (item.mType) {
            case 4:
            case 2:
                itemData = new HisRecordLvItemData(item.mTimeStamp);
                itemData.itemTypeColor = getBgColor(item);
                itemData.itemDesc = new SpannableString(parseHisItemDesc(item));
                // Types 2 and 4 are built the same way and differ only in the type label chosen
                // here.
                if (item.mType == 2) {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_pry);
                } else {
                    itemData.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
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
        ClibMcbHisRecdItem mcbHisItem;
        switch (item.mType) {
            case 4:
            case 2:
            case 3:
                // Accepted types still pass through the base check, and its result is returned as
                // is.
                mcbHisItem = super.checkHisItem(item);
                break;
            default:
                mcbHisItem = null;
                break;
        }
        return mcbHisItem;
    }
}
