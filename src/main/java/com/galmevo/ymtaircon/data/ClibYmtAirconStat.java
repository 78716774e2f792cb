/*
 * Extends the Kxm air conditioner status with child lock, PM2.5, VOC and filter fields, exposes
 * them through getters and setters, and declares the field order the native layer uses to fill
 * instances.
 */
package com.galmevo.ymtaircon.data;

import com.galmevo.kxmaircon.data.ClibKxmAirconStat;

public class ClibYmtAirconStat extends ClibKxmAirconStat {


    public boolean mChildLock;
    public short mRoomPm25;
    public short mSettingPm25;
    public short mVocValue;
    public boolean mFilterClean;

    public final static int YMT_PM25_MIN = 0;//pm 2.5检测范围低限 0
    public final static int YMT_PM25_MAX = 0x000000FF;//pm 2.5检测范围高限 255

    public ClibYmtAirconStat() {}

    public void setChildLock(boolean isOn) {
        mChildLock = isOn;
    }

    public boolean isChildLock() {
        return mChildLock;
    }

    public short getRoomPm25()  { return mRoomPm25; }

    public void setRoomPm25(short mPm25) { this.mRoomPm25 = mPm25; }

    public short getSettingPm25() { return mSettingPm25; }

    public void setSettingPm25(short mPm25) { this.mSettingPm25 = mPm25; }

    /**
     * Overridden so every instance reports wind control as supported, whatever its status holds.
     */
    @Override
    public boolean isSupportControlWind() {
        return true;
    }

    public short getVocValue() { return mVocValue; }

    public boolean isFilterClean() { return mFilterClean; }

    /** jni成员排列数据 */
    public static String[] memberSequence() {
        // Names are matched in this order to native struct members, so the order has to agree with
        // the native layout, with the parent's fields first and the Ymt fields after them.
        return new String[] {
                "mOnoff",
                "mWorkMode",
                "mSetTemp",
                "mRoomTemp",
                "mFanSpeed",
                "mEnergyCons",
                "mChildLock",
                "mRoomPm25",
                "mSettingPm25",
                "mVocValue",
                "mFilterClean"
        };
    }

    @Override
    protected ClibYmtAirconStat clone() throws CloneNotSupportedException {
        return (ClibYmtAirconStat) super.clone();
    }
}
