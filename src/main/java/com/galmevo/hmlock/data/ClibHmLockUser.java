/*
 * Holds one lock user's validity flag, id, picture id and name. memberSequence gives the field
 * order by name, and getDictId maps a user id to a dictionary id.
 */
package com.galmevo.hmlock.data;

/**
 * 智能锁用户数据
 */
public class ClibHmLockUser implements Cloneable{
    /**
     * 用户是否有效
     */
    public boolean mValid;
    /**
     * 用户的id值
     */
    public byte mUserId;
    /**
     * 图片id
     */
    public byte mPicId;
    /**
     * 用户名字符串
     */
    public String mName;

    /**
     * Lists the field names in a fixed order, and each name matches a declared public field.
     */
    public static String[] memberSequence() {
        return new String[] {"mValid", "mUserId", "mPicId", "mName"};
    }

    public boolean isValid() {
        return mValid;
    }

    public void setValid(boolean mValid) {
        this.mValid = mValid;
    }

    public byte getUserId() {
        return mUserId;
    }

    public int getDictId() {
        return getDictId(mUserId);
    }

    public byte getPicId() {
        return mPicId;
    }

    public String getName() {
        return mName;
    }

    /**
     * A field-by-field copy from Object.clone, so the copy refers to the same mName string.
     */
    @Override
    protected ClibHmLockUser clone() throws CloneNotSupportedException {
        return (ClibHmLockUser) super.clone();
    }

    /**
     * Dictionary ids are offset by 2100, so user id 5 maps to 2105. A byte id widens with its
     * sign, so -1 gives 2099.
     */
    public static int getDictId(int userId) {
        return 2100 + userId;
    }
}
