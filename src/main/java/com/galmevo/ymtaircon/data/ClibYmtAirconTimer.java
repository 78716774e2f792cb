/*
 * Kxm timer variant that adds a wind byte copied by JNI and a private ext type that Java code
 * stamps on afterwards.
 */
package com.galmevo.ymtaircon.data;

import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;

public class ClibYmtAirconTimer extends ClibKxmAirconTimer {
    /**
     * Absent from memberSequence, so native copies never set it; YmtAirconTimerInfo fills it from
     * its own ext type.
     */
    private int mYmtExtType;

    public byte mWind;

    public int getYmtExtType() {
        return mYmtExtType;
    }

    public void setYmtExtType(int extType) {
        mYmtExtType = extType;
    }

    @Override
    public void setTemp(short mTemp) {
        // Only the low 8 bits are kept, so 300 is stored as 44.
        this.mTemp = (byte)mTemp;
    }

    public byte getWind() {
        return mWind;
    }

    public void setWind(byte wind) {
        mWind = wind;
    }

    /** jni成员排列数据 */
    public static String[] memberSequence() {
        return new String[] {
                "mId",
                "mEnable",
                "mType",
                "mHour",
                "mMin",
                "mWeek",
                "mDuration",
                "mMode",
                "mTemp",
                "mWind"
        };
    }

    @Override
    public ClibYmtAirconTimer clone() throws CloneNotSupportedException{
        return (ClibYmtAirconTimer) super.clone();
    }
}
