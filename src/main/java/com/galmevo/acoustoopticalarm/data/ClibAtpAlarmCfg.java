/*
 * Holds how the sound-and-light alarm sounds, as four primitive fields. memberSequence lists the
 * field names in declaration order, clone copies the fields, and toString prints them.
 */
package com.galmevo.acoustoopticalarm.data;

/**
 * 声光报警器报警方式配置
 */
public class ClibAtpAlarmCfg implements Cloneable {
    /** 0: 默认, 1: 单次(mOnTime秒), 2: 循环(共mTotalTime秒, 每次响mOnTime停mOffTime) */
    public byte mAlarmMode;
    /**
     * Seconds of sound per burst in modes 1 and 2. The field is a short, so values above 32767 do
     * not fit.
     */
    public short mOnTime;
    public int mOffTime;
    public int mTotalTime;

    public static String[] memberSequence() {
        return new String[]{"mAlarmMode", "mOnTime", "mOffTime", "mTotalTime"};
    }

    @Override
    public ClibAtpAlarmCfg clone() {
        try {
            // only primitives, the shallow copy is complete
            return (ClibAtpAlarmCfg) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable in practice, since the class implements Cloneable; if it did run, the
            // caller would get null and no copy.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public String toString() {
        return "mode=" + mAlarmMode + ",on=" + mOnTime + ",off=" + mOffTime + ",total=" + mTotalTime;
    }
}
