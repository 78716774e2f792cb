/*
 * Holds one unlock method of a lock as two ints. mKeyId packs the method type in bits 16 to 23 and
 * the id in its low 16 bits. mParentId ties a method to a user, and 0 marks the entry as a user.
 * Helpers split the packed id, check the type, look up a stored name by device serial number, and
 * build a default display name from a type and a number.
 */
package com.galmevo.bldlock.data;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bldlock.R;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.protocol.dict.DictUtils;
import com.galmevo.wukit.tools.system.SysUtils;

public class ClibBldLockKey implements Cloneable {

    public static final int     TYPE_LOCK_FINGER    = 11;         // 指纹
    public static final int     TYPE_LOCK_PASSWORD  = 12;         // 密码
    public static final int     TYPE_LOCK_CARD      = 14;         // 卡片
    public static final int     TYPE_LOCK_REMOTE    = 18;         // 远程遥控
    public static final int     TYPE_LOCK_KEY       = 42;         // 钥匙
    public static final int     TYPE_LOCK_APP       = 138;        // APP远程
    public static final int     TYPE_LOCK_NONE      = 0;

    // 解锁方式id
    public int mKeyId;                  // 0xFF0000 键盘类型
    // 绑定的用户ID
    public int mParentId;

    /**
     * Gives the field order for the native copy, so it must match the field layout the native side
     * fills.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mKeyId",
                "mParentId",
        };
    }

    public int getKeyId() {
        // Keeps only the low 16 bits, so for mKeyId 0x000C0005 the id is 5 and the type bits are
        // dropped.
        return mKeyId & 0x0000FFFF;
    }

    public int getParentId() {
        return mParentId;
    }

    @Override
    protected ClibBldLockKey clone() throws CloneNotSupportedException {
        return (ClibBldLockKey) super.clone();
    }

    // 获取本地序列号对应的用户
    public String getIdName(long sn) {
        // Looks up the dictionary with the full mKeyId, type bits included, not with the masked
        // value from getKeyId.
        return ShareData.sExtDataManager.getDictValue(DictUtils.getDefaultKey(sn), mKeyId);
    }

    /**
     * keyType must be one of the TYPE_LOCK constants, for example the value from getKeyType. no is
     * formatted with the pattern "00" before it goes into the string.
     */
    public static String getDefaultName(int keyType, int no) {
        String name;
        if (keyType == TYPE_LOCK_FINGER) {
            name = ThemeManager.getString(R.string.bldl_lock_type_fp,
                    SysUtils.Format.formatFloat("00", no));
        } else if (keyType == TYPE_LOCK_PASSWORD) {
            name = ThemeManager.getString(R.string.bldl_lock_type_pwd,
                    SysUtils.Format.formatFloat("00", no));
        } else if (keyType == TYPE_LOCK_CARD) {
            name = ThemeManager.getString(R.string.bldl_lock_type_card,
                    SysUtils.Format.formatFloat("00", no));
        } else if (keyType == TYPE_LOCK_REMOTE) {
            name = ThemeManager.getString(R.string.bldl_lock_type_remote,
                    SysUtils.Format.formatFloat("00", no));
        } else if (keyType ==TYPE_LOCK_KEY) {
            name = ThemeManager.getString(R.string.bldl_lock_type_key,
                    SysUtils.Format.formatFloat("00", no));
        } else if (keyType == TYPE_LOCK_APP) {
            name = ThemeManager.getString(R.string.bldl_lock_type_app,
                    SysUtils.Format.formatFloat("00", no));
        } else {
            // Any type not listed, TYPE_LOCK_NONE included, falls back to the plain user id
            // format.
            name = ThemeManager.getString(R.string.bldl_user_id_format,
                    SysUtils.Format.formatFloat("00", no));
        }
        return name;
    }


    // 是否是用户(未绑定到其他用户，则为用户)
    public boolean isUserObj() {
        // A parent id of 0 means the entry is bound to no other user.
        return mParentId == 0;
    }

    // 检查创建用户时开锁方式是否合法
    public boolean checkCreateIdValid() {
        // Only the six named types pass. TYPE_LOCK_NONE and any other value fail.
        int lockType = getKeyType();
        if (lockType == ClibBldLockKey.TYPE_LOCK_FINGER
                || lockType == ClibBldLockKey.TYPE_LOCK_PASSWORD
                || lockType == ClibBldLockKey.TYPE_LOCK_CARD
                || lockType == ClibBldLockKey.TYPE_LOCK_REMOTE
                || lockType == ClibBldLockKey.TYPE_LOCK_KEY
                || lockType == ClibBldLockKey.TYPE_LOCK_APP) {
            return true;
        }
        return false;
    }

    // 键盘类型
    public int getKeyType() {
        // Masks bits 16 to 23 and shifts them down, so 0x000C0005 gives 0x0C, which is 12 and maps
        // to TYPE_LOCK_PASSWORD.
        return (mKeyId & 0x00FF0000) >> 16;
    }

}
