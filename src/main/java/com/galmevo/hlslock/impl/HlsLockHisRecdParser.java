/*
 * Turns lock history entries into list rows and keeps only the two user-unlock types. setHandle
 * must run first, because it binds the lock device that parseHisItemDesc uses to look up user
 * names. checkHisItem filters entries before the superclass check. parseHisItemLv builds each row
 * from the time, description, unlock-method icon and a color per type, and returns null for other
 * types.
 */
package com.galmevo.hlslock.impl;

import android.text.SpannableString;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.api.impl.CommMcbHisRecdParser;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.data.HisRecordLvItemData;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.wukit.tools.system.SysUtils;

public class HlsLockHisRecdParser extends CommMcbHisRecdParser {

    /** 历史记录类型值 - 普通用户 */
    public static final int TYPE_HIS_NORMAL_USER = 0xA1;
    /** 历史记录类型值 - 无效用户 */
    public static final int TYPE_HIS_INVALID_USER = 0xA2;

    private HlsLockSlave mHlsLockSlave;

    @Override
    public void setHandle(int handle) {
        // The superclass call comes first; the device lookup below reads mHandle after it.
        super.setHandle(handle);

        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // Any other device type leaves mHlsLockSlave unchanged, and descriptions then fall back to
        // the id format.
        if (baseDev instanceof HlsLockSlave) {
            mHlsLockSlave = (HlsLockSlave) baseDev;
        }
    }

    @Override
    public String parseHisItemDesc(ClibMcbHisRecdItem his) {
        String desc = null;
        switch (his.mType) {
            case TYPE_HIS_NORMAL_USER:
                if (mHlsLockSlave != null) {
                    // mValue is the user id. The stored user name is used when found and
                    // non-empty; otherwise the id is formatted with the "000" pattern.
                    final ClibHlsLockUser user = mHlsLockSlave.findLockUser((short) his.mValue);
                    if (user != null) {
                        desc = user.getIdName(mHlsLockSlave.getSn());
                    }
                }
                if (SysUtils.Text.isEmpty(desc)) {
                    desc = ThemeManager.getString(R.string.hlsl_user_id_format,
                            SysUtils.Format.formatFloat("000", his.mValue));
                }
                return desc;
            case TYPE_HIS_INVALID_USER:
                desc = ThemeManager.getString(R.string.hlsl_invalid_user);
                return desc;
        }

        // Other types give null.
        return desc;
    }


    /**
     * Maps the unlock method in mExType to an icon; 0 means no icon.
     */
    private int getHisTypeIcon(ClibMcbHisRecdItem his) {
        switch (his.mExType) {
            case (byte) 0x80:
                /* 输入密码 */
                return R.drawable.hlsl_type_password;
            case (byte) 0x90:
                /* 指纹 */
                return R.drawable.hlsl_type_fingerprint;
            case (byte) 0xA0:
                /* 刷卡 */
                return R.drawable.hlsl_type_card;
            default:
                break;
        }

        /* 什么都不像 */
        return 0;
    }

    @Override
    public HisRecordLvItemData parseHisItemLv(ClibMcbHisRecdItem his) {
        // All fields are filled before the type check, so for other types that work is dropped and
        // null is returned.
        HisRecordLvItemData lvItem = new HisRecordLvItemData(his.mTimeStamp);
        lvItem.itemTimeStamp = new SpannableString(SysUtils.Time.getFormatTime("HH:mm", his.mTimeStamp));
        lvItem.itemDesc = new SpannableString(parseHisItemDesc(his));
        lvItem.itemTypeDesc = ThemeManager.getString(R.string.hsry_desc_on);
        lvItem.iconRid = getHisTypeIcon(his);
        switch (his.mType) {
            case TYPE_HIS_NORMAL_USER:
                lvItem.itemTypeColor = ThemeManager.getColor(R.color.hlsl_his_normal_user);
                break;
            case TYPE_HIS_INVALID_USER:
                lvItem.itemTypeColor = ThemeManager.getColor(R.color.hlsl_his_invalid_user);
                break;
            default:
                lvItem = null;
                break;
        }
        return lvItem;
    }

    @Override
    public ClibMcbHisRecdItem checkHisItem(ClibMcbHisRecdItem item) {
        // Only the two user types reach the superclass check; all others are rejected with null.
        switch (item.mType) {
            case TYPE_HIS_NORMAL_USER:
            case TYPE_HIS_INVALID_USER:
                return super.checkHisItem(item);
        }
        return null;
    }
}
