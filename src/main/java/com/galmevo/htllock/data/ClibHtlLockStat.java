/*
 * Lock state snapshot with volume, lock switch, language and battery level, plus checks that
 * volume and language hold known codes, and action codes for control commands.
 */
package com.galmevo.htllock.data;

public class ClibHtlLockStat implements Cloneable {
    /** 音量(button) */
    public byte mVolume;
    /** 开\关锁(Switch) */
    public boolean mOnOff;
    /** 语言类型(tab) */
    public byte mLanguage;
    /** 电池电量 */
    public byte mBattery;

    public static String[] memberSequence() {
        // mOnOff comes first here, unlike the field declarations, so this list, not the
        // declaration order, sets the sequence.
        return new String[] {"mOnOff", "mVolume", "mLanguage", "mBattery"};
    }

    /** 音量控制：1、大声, 2、中音, 3、小声, 4、静音 */
    public static final int VALUE_VOLUME_HIGH = 1;
    public static final int VALUE_VOLUME_MID = 2;
    public static final int VALUE_VOLUME_LOW = 3;
    public static final int VALUE_VOLUME_MUTE = 4;

    /** 语言: 1.中文, 2.英文 */
    public final static int VALUE_LANG_CHINESE = 1;
    public final static int VALUE_LANG_ENGLISH = 2;

    /**
     * True only for 1 through 4; 0 or any other byte fails.
     */
    public boolean checkVolumeValid() {
        return mVolume == VALUE_VOLUME_HIGH
                || mVolume == VALUE_VOLUME_LOW
                || mVolume == VALUE_VOLUME_MID
                || mVolume == VALUE_VOLUME_MUTE;
    }

    public boolean checkLanguageValid() {
        // True only for 1 or 2.
        return mLanguage == VALUE_LANG_CHINESE || mLanguage == VALUE_LANG_ENGLISH;
    }








    /** SDK上报锁具控制指令 */
    public final static byte ACT_SET_VOLUME = 0x64; // decimal 100
    public final static byte ACT_SET_LANGUAGE = 0x65; // decimal 101
    public final static byte ACT_OPEN_LOCK = 0x66; // decimal 102
    public final static byte ACT_QUERY_PIN = 0x67; // decimal 103





    /**
     * Shallow copy returned as ClibHtlLockStat.
     */
    @Override
    protected ClibHtlLockStat clone() throws CloneNotSupportedException {
        return (ClibHtlLockStat) super.clone();
    }
}
