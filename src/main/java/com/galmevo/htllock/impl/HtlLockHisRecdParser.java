/*
 * Turns smart-lock history records into display text and list rows, and decides which record types
 * are kept. checkHisItem passes only the nine lock record types to the base check and drops every
 * other type. parseHisItemLv builds a row from parseHisItemDesc's text, with a colour and category
 * chosen by type, and falls back to the base parser for other types. The lock behind the current
 * handle is cached in mHtlLockSlave. It is refreshed whenever the handle is set, and again on
 * demand when an open/close record is described, where it turns the operator ID into a user name.
 */
package com.galmevo.htllock.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.htllock.R;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;

/**
 * Description :智能锁历史记录解析类
 */
public class HtlLockHisRecdParser extends CommMcbHisRecdParser {
    /**
     * Lock device resolved from mHandle. It is null when the handle does not resolve to a lock,
     * and open/close records then fall back to a generic label.
     */
    private HtlLockSlave mHtlLockSlave;
    /**
     * 历史记录类型-强制锁门上报
     */
    public static final byte TYPE_FORCE_LOCK        = 0x02;
    /**
     * 历史记录类型-电池电量低
     */
    public static final byte TYPE_LOW_POWER         = 0x03;
    /**
     * 历史记录类型-开关锁
     */
    public static final byte TYPE_LOCK_ONOFF        = 0x05;
    /**
     * 历史记录类型-门未上锁告警
     */
    public static final byte TYPE_DOOR_UNLOCK       = 0x06;
    /**
     * 历史记录类型-密码错误告警
     */
    public static final byte TYPE_PWD_ERROR         = 0x07;
    /**
     * 历史记录类型-挟持报警
     */
    public static final byte TYPE_HIJACK            = 0x08;
    /**
     * 历史记录类型-机械锁打开告警
     */
    public static final byte TYPE_MECHANICAL        = 0x09;
    /**
     * 历史记录类型-错误的指纹上报
     */
    public static final byte TYPE_FINGER_ERROR      = 0x0A;
    /**
     * 历史记录类型-错误的卡片将报
     */
    public static final byte TYPE_CARD_ERROR        = 0x0B;

    /**
     * 设置句柄时刷新锁对象
     */
    @Override
    public void setHandle(int handle) {
        // Must run before the refresh so the lookup uses the new mHandle; otherwise a lock cached
        // for the previous handle would keep naming operators.
        super.setHandle(handle);
        refreshHtlLockSlave();
    }

    /**
     * 智能锁独有历史记录类型
     */
    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem item) {
        switch (item.mType) {
            case TYPE_FORCE_LOCK:
                return ThemeManager.getString(R.string.hlck_pry_alarm);
            case TYPE_LOW_POWER:
                return ThemeManager.getString(R.string.hlck_low_electric_alarm);
            case TYPE_LOCK_ONOFF:
                if (mHtlLockSlave == null) {
                    // Retries the lookup in case the device could not be resolved when the handle
                    // was set.
                    refreshHtlLockSlave();
                }
                // 开锁人在上报里只有ID 需要根据ID查询名称或类型
                short createId = HtlLockHelper.getHtlLockCreateId(mHtlLockSlave,
                        (short) ((((item.mValue << 8) & 0xFF00) | (item.mExValue & 0xFF))));
                // With no lock there is no user list, so only a label derived from the ID is
                // shown. Otherwise the ID is matched against the lock's user entries.
                return mHtlLockSlave == null ? HtlLockHelper.parseLockTypeID(createId) :
                        HtlLockHelper.getNameByCreateId(mHtlLockSlave.getUserManages(), createId);
            case TYPE_DOOR_UNLOCK:
                return ThemeManager.getString(R.string.hlck_not_lock_alarm);
            case TYPE_PWD_ERROR:
                return ThemeManager.getString(R.string.hlck_error_pwd_alarm);
            case TYPE_HIJACK:
                return ThemeManager.getString(R.string.hlck_rob_alarm);
            case TYPE_MECHANICAL:
                return ThemeManager.getString(R.string.hlck_mechanical_lock_alarm);
            case TYPE_FINGER_ERROR:
                return ThemeManager.getString(R.string.hlck_error_finger_alarm);
            case TYPE_CARD_ERROR:
                return ThemeManager.getString(R.string.hlck_error_card_alarm);
            default:
                return super.parseHisItemDesc(item);
        }
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem item) {
        HisRecordLvItemData data = new HisRecordLvItemData(item.mTimeStamp);
        // The description is set before the switch, but the default branch replaces the whole
        // object with the base parser's result.
        data.itemDesc = new SpannableString(parseHisItemDesc(item));
        switch (item.mType) {
            case TYPE_FORCE_LOCK:
            case TYPE_DOOR_UNLOCK:
            case TYPE_PWD_ERROR:
            case TYPE_HIJACK:
            case TYPE_MECHANICAL:
            case TYPE_FINGER_ERROR:
            case TYPE_CARD_ERROR:
                // All seven alarm types share the yellow danger category. Low power and open/close
                // get their own colours below.
                data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.YELLOW);
                data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_danger);
                break;
            case TYPE_LOW_POWER:
                data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.LIGHT_RED);
                data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_power);
                break;
            case TYPE_LOCK_ONOFF:
                data.itemTypeDrawable = HisRecordLvItemData.getDrawableId(HisRecordLvItemData.DrawableColor.BLUE);
                data.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
                break;
            default:
                // Types not handled here get the common parser's row, which discards the data
                // built above.
                data = super.parseHisItemLv(item);
                break;
        }
        return data;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Acts as a whitelist: only these nine types reach the base check, so the history keeps
        // nothing else.
        switch (item.mType) {
            case TYPE_FORCE_LOCK:
            case TYPE_LOW_POWER:
            case TYPE_LOCK_ONOFF:
            case TYPE_DOOR_UNLOCK:
            case TYPE_PWD_ERROR:
            case TYPE_HIJACK:
            case TYPE_MECHANICAL:
            case TYPE_FINGER_ERROR:
            case TYPE_CARD_ERROR:
                return super.checkHisItem(item);
            default:
                 // 其他类型不记录
                 return null;
        }
    }

    /**
     * A non-lock device clears any earlier cached object. Returns whether an object is
     * cached.
     */
    private boolean refreshHtlLockSlave() {
        // An unknown handle gives null, which fails the instanceof test. The cache is then cleared
        // instead of an exception being thrown.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        mHtlLockSlave = dev instanceof HtlLockSlave ? (HtlLockSlave) dev : null;
        return mHtlLockSlave != null;
    }
}
