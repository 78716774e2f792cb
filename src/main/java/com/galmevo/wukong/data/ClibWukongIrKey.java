/*
 * Describes one learnable IR key: an id, whether it can be learnt, renamed or deleted, whether it
 * is learnt or a snapshot key, and a name. Every field is a primitive or a String, so the
 * inherited clone yields an independent copy.
 */
package com.galmevo.wukong.data;

/**
 * <p>旺空-IR属性-用户自学习按键属性</p>
 */
public class ClibWukongIrKey implements Cloneable {

    /**
     * 0 is kept for an unknown key, and the named keys run from 0x01 to 0x09 without gaps.
     */
    public static final byte KEY_UNKNOWN = 0x00;

    // ir定义开关等按键的真实编码
    public static final byte KEY_POWER = 0x01;
    public static final byte KEY_TEMP_ADD = 0x02;
    public static final byte KEY_TEMP_CUT = 0x03;
    public static final byte KEY_WIND_ADD = 0x04;
    public static final byte KEY_WIND_CUT = 0x05;
    public static final byte KEY_MODE_COOLING = 0x06;
    public static final byte KEY_MODE_HEATING = 0x07;
    public static final byte KEY_MODE_BLOWING = 0x08;
    public static final byte KEY_MODE_ECO = 0x09;

    public byte mId;
    public boolean mIsSupportLearn; // 是否支持自学习
    public boolean mIsSupportRename; // 是否支持重命名
    public boolean mIsSupportDelete; // 是否支持删除
    public boolean mIsLearned;
    public boolean mIsSnapshotKey;
    public boolean mIsNeedDecode;
    public String mName;

    /**
     * All eight fields in declaration order.
     */
    public static String[] memberSequence() {
        return new String[]{"mId", "mIsSupportLearn", "mIsSupportRename", "mIsSupportDelete", "mIsLearned",
                "mIsSnapshotKey", "mIsNeedDecode", "mName"};
    }

    /**
     * 是否是快捷方式的按键
     * @return 如果返回true, 表示当前按键是快捷方式键
     */
    public boolean isSnapShortcutKey() {
        return mIsSnapshotKey;
    }

    /**
     * 是否是已学习的按键
     * @return 如果返回true, 表示当前按键是已学习的按键关键
     */
    public boolean isLearntKey() {
        return mIsLearned;
    }

    /**
     * 获取按键名称
     * @return 返回按键名称
     */
    public String getName() {
        // Never returns null: a missing name comes back as an empty string, so callers can show or
        // compare it directly.
        return mName != null ? mName : "";
    }

    /**
     * 获取按键ID
     * @return 返回按键ID
     */
    public byte getId() {
        return mId;
    }

    @Override
    public ClibWukongIrKey clone() throws CloneNotSupportedException {
        return (ClibWukongIrKey) super.clone();
    }
}
