/*
 * Mirrors the lock's status block from native data as public fields in the fixed order listed by
 * memberSequence, with getters for every field and setters only for the adjustable settings: auto
 * lock, language, volume, unlock hold time and the two push flags. The setters change only this
 * object. Callers should check isStatValid before trusting the other values.
 */
package com.galmevo.hlslock.data;

/**
 *  <p/>
 *  智能门锁-状态信息<br/>
 *  该类封装原生C结构体struct clib_hlslock_stat_data
 */
public class ClibHlsLockStat implements Cloneable{
    /**
     * 语言，中文
     */
    public static final byte VALUE_LANG_CHINESE = (byte) 0xFF;// 对应协议中8位的 0xFF
    /**
     * 语言，英文
     */
    public static final byte VALUE_LANG_ENGLISH = (byte) 0x00;// 对应协议中8位0x00

    /**
     * 音量，静音
     */
    public static final int VALUE_VOLUME_MUTE = 0;
    /**
     * 音量，低
     */
    public static final int VALUE_VOLUME_LOW = 1;
    /**
     * 音量，中
     */
    public static final int VALUE_VOLUME_MID = 2;
    /**
     * 音量，高
     */
    public static final int VALUE_VOLUME_HIGH = 3;
    /**
     * 音量，最高
     */
    public static final int VALUE_VOLUME_MAX = 4;

    // 重要！顺序要求与定义一致，
    // 原生C数据结构：struct clib_hlslock_stat_data
    /*
     * 是否有效，若无效则其它状态数据无意义
     */
    public boolean mStatValid;
    /*
     * 门锁状态，锁定：true，开启：false
     */
    public boolean mLockStat;
    /*
     * 电池电量
     */
    public short mBattery;
    /*
     * 自动上锁功能是否开启，true:开启；false:关闭
     */
    public boolean mAutoLock;
    /*
     * 当前语言设置
     */
    public byte mLanguage;
    /*
     * 音量
     */
    public byte mVolume;
    /*
     *开锁时长
     */
    public byte mUnlockHoldTime;
    /*
     * 门铃推送是否开启，true:开启；false:关闭
     */
    public boolean mDoorBellPushEnable;
    /*
     * 开锁推送是否开启，true:开启；false:关闭
     */
    public boolean mUnlockPushEnable;
    /*
     * 错误开锁次数
     */
    public byte mUnlockCount;

    public static String[] memberSequence(){
        // The strings repeat the field names, so a field rename must be mirrored here.
        return new String[]{"mStatValid", "mLockStat", "mBattery", "mAutoLock", "mLanguage",
                "mVolume","mUnlockHoldTime", "mDoorBellPushEnable", "mUnlockPushEnable",
                "mUnlockCount"};
    }

    public byte getBattery(){
        // The short is narrowed to a byte, so only the low eight bits survive: 80 stays 80, while
        // 200 becomes -56.
        return (byte) mBattery;
    }

    public boolean isStatValid() {
        return mStatValid;
    }

    public boolean isLockStat() {
        return mLockStat;
    }

    public boolean isAutoLock() {
        return mAutoLock;
    }

    public void setAutoLock(boolean autoLock) {
        mAutoLock = autoLock;
    }

    /**
     * Compare against VALUE_LANG_CHINESE, which is -1 as a signed byte, or VALUE_LANG_ENGLISH.
     */
    public byte getLanguage() {
        return mLanguage;
    }

    public void setLanguage(byte language) {
        mLanguage = language;
    }

    /**
     * The VALUE_VOLUME_* constants are ints from 0 to 4; they compare directly with this byte, and
     * a caller passing one to setVolume must cast it.
     */
    public byte getVolume() {
        return mVolume;
    }

    public void setVolume(byte volume) {
        mVolume = volume;
    }

    public byte getUnlockHoldTime() {
        return mUnlockHoldTime;
    }

    public void setUnlockHoldTime(byte unlockHoldTime) {
        mUnlockHoldTime = unlockHoldTime;
    }

    public boolean isDoorBellPushEnable() {
        return mDoorBellPushEnable;
    }

    public void setDoorBellPushEnable(boolean doorBellPushEnable) {
        mDoorBellPushEnable = doorBellPushEnable;
    }

    public boolean isUnlockPushEnable() {
        return mUnlockPushEnable;
    }

    public void setUnlockPushEnable(boolean unlockPushEnable) {
        mUnlockPushEnable = unlockPushEnable;
    }

    public byte getUnlockCount() {
        return mUnlockCount;
    }

    @Override
    protected ClibHlsLockStat clone() throws CloneNotSupportedException {
        // Every field is a primitive, so the shallow copy from super.clone is already independent
        // of the original.
        return (ClibHlsLockStat) super.clone();
    }
}
