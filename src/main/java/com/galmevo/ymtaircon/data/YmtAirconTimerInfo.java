/*
 * Timer list for a Ymt air conditioner, backed by an array filled from native code. Every timer
 * handed out by getTimers or getTimer is first stamped with this object's ext type. generateTimer
 * builds a new timer preset from the live device's status. clone copies each timer so the copy can
 * be edited on its own.
 */
package com.galmevo.ymtaircon.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.kxmaircon.data.KxmAirconTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.ymtaircon.dev.YmtAirconDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirDev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class YmtAirconTimerInfo extends KxmAirconTimerInfo {
    /**
     * May be null; getTimers then returns an empty list and getTimer returns null.
     */
    public ClibYmtAirconTimer[] mYmrTimers;

    private int mExtType;

    public int getExtType() {
        return mExtType;
    }

    public void setExtType(int extType) {
        this.mExtType = extType;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        List<ClibTimer> list = new ArrayList<ClibTimer>();

        if (null != mYmrTimers) {
            for (ClibYmtAirconTimer timer : mYmrTimers) {
                // The stamp is written into the stored timers themselves, so it stays on them
                // after the call.
                timer.setYmtExtType(getExtType());
            }
            Collections.addAll(list, mYmrTimers);
        }
        return list;
    }

    @Override
    public ClibTimer getTimer(short id) {
        if (null == mYmrTimers) {
            return null;
        }

        for (ClibYmtAirconTimer timer : mYmrTimers) {
            // Linear search by id; the first match wins, and null comes back when no timer has
            // that id.
            if (timer.mId == id) {
                timer.setYmtExtType(getExtType());
                return timer;
            }
        }
        return null;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        if (!isSupportType(type)) {
            return null;
        }

        ClibYmtAirconTimer newTimer = new ClibYmtAirconTimer();
        newTimer.setType(type);

        // 预设参数
        BaseDev baseDev = UiShareData.sApiFactory.getDev(getDevHandle());
        // Without a Ymt device for this handle, or without its status, the timer comes back with
        // only its type set, skipping the presets and the ext type.
        if (!(baseDev instanceof YmtAirconDev)) {
            return newTimer;
        }
        YmtAirconDev aircon = (YmtAirconDev) baseDev;

        ClibYmtAirconStat stat = aircon.getAirconStat();
        if (null == stat) {
            return newTimer;
        }

        // mode
        List<Byte> modeList = aircon.getMode();
        if (!SysUtils.Arrays.isEmpty(modeList)) {
            // 取第一个作为预设模式
            newTimer.setMode(modeList.get(0).byteValue());
        } else {
            newTimer.setMode(stat.getWorkMode());
        }

        // Fresh air devices reuse the timer's temp slot for room PM2.5 and also preset wind from
        // the fan speed; other devices preset temp from the set temperature and leave wind at 0.
        if (baseDev instanceof YmtAirconFreshAirDev) {
            // pm25
            newTimer.setTemp(stat.getRoomPm25());
            // wind
            newTimer.setWind(stat.getFanSpeed());
        } else {
            // temp
            newTimer.setTemp((short) stat.getSetTemp());

        }
        // ext type
        newTimer.setYmtExtType(getExtType());

        return newTimer;
    }

    @Override
    public YmtAirconTimerInfo clone() throws CloneNotSupportedException{
        YmtAirconTimerInfo clone = (YmtAirconTimerInfo) super.clone();
        if (mYmrTimers != null) {
            clone.mYmrTimers = mYmrTimers.clone();
            // Each element is cloned too, since cloning the array alone would share timer objects
            // with the original.
            for (int i = 0; i < mYmrTimers.length; i++) {
                clone.mYmrTimers[i] = mYmrTimers[i].clone();
            }
        }
        return clone;
    }

    /** jni成员排列数据 */
    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mYmrTimers"
        };
    }
}
