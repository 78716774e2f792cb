/*
 * Per-type notification settings: the type code says which event the record covers, and four
 * booleans say whether reminding, do-not-disturb, SMS and phone alerts are on. Only mSupportRemind
 * has a setter; the other flags are read through getters or the public fields.
 */
package com.galmevo.htllock.data;

public class ClibNoticeStat implements Cloneable {
 
    /** 通知类型 */
    public byte mType;
    /** 是否提醒 */
    public boolean mSupportRemind;
    /** 是否勿扰 */
    public boolean mSupportNotTrouble;
    /** 是否短信提醒 */
    public boolean mSupportRemindMsg;
    /** 是否电话提醒 */
    public boolean mSupportRemindTel;

    /** 通知信息对应提醒选项 */
    public static final byte TYPE_NOTIFY_APP        = 1;    // app通知
    public static final byte TYPE_NOTIFY_LOCK_ONOFF = 2;    // 开关锁通知
    public static final byte TYPE_NOTIFY_LOW_AC     = 3;    // 低电量提醒
    public static final byte TYPE_NOTIFY_FORCE_LOCK = 4;    // 强制上锁通知
    public static final byte TYPE_NOTIFY_DOOR_UNLOCK= 5;    // 门未关通知
    public static final byte TYPE_NOTIFY_ERROR_PWD  = 6;    // 开锁错误通知
    public static final byte TYPE_NOTIFY_HIJACK     = 7;    // 劫持通知
    public static final byte TYPE_NOTIFY_MANUAL     = 8;    // 手动上锁通知

    public static String[] memberSequence() {
        // The type comes first, then the four flags in declaration order.
        return new String[] {"mType", "mSupportRemind", "mSupportNotTrouble", "mSupportRemindMsg", "mSupportRemindTel"};
    }
    

    public byte getType() {
        return mType;
    }

    public boolean isSupportRemind() {
        return mSupportRemind;
    }

    /**
     * The only setter in the class, so a reminder toggle in code goes through here.
     */
    public void setSupportRemind(boolean supportRemind) {
        this.mSupportRemind = supportRemind;
    }

    public boolean isSupportNotTrouble() {
        return mSupportNotTrouble;
    }

    public boolean isSupportRemindMsg() {
        return mSupportRemindMsg;
    }

    public boolean isSupportRemindTel() {
        return mSupportRemindTel;
    }








    /**
     * Shallow copy returned as ClibNoticeStat; every field is a primitive.
     */
    @Override
    protected ClibNoticeStat clone() throws CloneNotSupportedException {
        return (ClibNoticeStat) super.clone();
    }
}
