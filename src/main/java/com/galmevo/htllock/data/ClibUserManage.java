/*
 * One lock user entry with a name, an index and parent index, the id created on the lock, an id
 * type and an icon. Lock type, validity and the fallback display name are all derived from
 * mCreateId through HtlLockHelper, and comparing the two indices tells whether the entry is its
 * own parent. Cloneable for copies and Serializable for passing whole records.
 */
package com.galmevo.htllock.data;

import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.wukit.tools.system.SysUtils;

import java.io.Serializable;

public class ClibUserManage implements Cloneable, Serializable {

    /** 是否统计提醒(开关) */
    public boolean mStatReminder;
    /** 用户名 */
    public String mName;
    /** 用户下标 */
    public int mIndex;
    /** 对应用户下标 */
    public int mParentIndex;
    /** 创建的id 锁具 （卡片，密码，指纹） */
    public short mCreateId;
    /** id类型 0:无 1:管理员 2:普通用户 3:强制用户 */
    public byte mIdType;

    /**
     * Icon id; changed through setPicId.
     */
    public short mPicId;



    public static String[] memberSequence() {
        // Order matches the field declarations.
        return new String[] {"mStatReminder", "mName", "mIndex", "mParentIndex", "mCreateId", "mIdType", "mPicId"};
    }

    /** id类型 */
    public final static byte TYPE_ID_NONE       = 0x00; // 无用户
    public final static byte TYPE_ID_ADMIN      = 0x01; // 管理员
    public final static byte TYPE_ID_USER       = 0x02; // 普通用户
    public final static byte TYPE_ID_FORCE      = 0x03; // 强制用户
    /** 锁体类型:指纹\密码\卡片 */
    public static final byte TYPE_LOCK_NONE       = 0x00;
    public static final byte TYPE_LOCK_FINGER     = 0x01; // 指纹
    public static final byte TYPE_LOCK_PASSWORD   = 0x02; // 密码
    public static final byte TYPE_LOCK_CARD       = 0x03; // 卡片
    public static final byte TYPE_LOCK_TEMP_PWD   = 0x04; // 临时密码
    public static final byte TYPE_LOCK_REMOTE_LOCK = 0x05; // 远程开门


    public ClibUserManage() {

    }

    public boolean isDataValid() {
        // Validity depends only on mCreateId, as checked by HtlLockHelper.
        return HtlLockHelper.checkCreateIdValid(mCreateId);
    }

    public boolean isStatReminder() {
        return mStatReminder;
    }

    public String getName() {
        return mName;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getParentIndex() {
        return mParentIndex;
    }

    public byte getIdType() {
        return mIdType;
    }

    public short getCreateId() {
        return mCreateId;
    }

    public byte getLockType() {
        // Derived from mCreateId on each call, not stored.
        return HtlLockHelper.getLockType(mCreateId);
    }

    public short getPicId() {
        return mPicId;
    }

    public void setPicId(short picId) {
        this.mPicId = picId;
    }

    public String getShowName() {
        // An empty name falls back to text built from mCreateId by HtlLockHelper.
        return SysUtils.Text.isEmpty(mName) ? HtlLockHelper.parseLockTypeID(mCreateId) :
                mName;
    }



    public boolean isUserObj() {
        // True when the entry is its own parent, e.g. index 3 with parent 3.
        return mIndex == mParentIndex;
    }

    public boolean isUnRelationUserObj() {
        // A self-parented entry that has no name.
        return isUserObj() && SysUtils.Text.isEmpty(mName);
    }

    /**
     * Shallow copy; mName is shared, and Strings cannot change.
     */
    @Override
    protected ClibUserManage clone() throws CloneNotSupportedException {
        return (ClibUserManage) super.clone();
    }

}
