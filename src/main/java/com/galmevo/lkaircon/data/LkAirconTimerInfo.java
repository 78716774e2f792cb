/*
 * Holds the device's timer list and adapts it to the shared timer framework. It declares which
 * timer types exist (2, 4 and 5), converts subtypes to those types and builds new timers with
 * defaults. It sends set and delete requests through native calls tied to the device handle and
 * maps their return codes.
 */
package com.galmevo.lkaircon.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 定时信息对象
 */

public class LkAirconTimerInfo extends BaseTimerInfo {
    public ClibLkAirconTimer[] mTimers;

    public static String[] memberSequence() {
        return new String[]{
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }

    @Override
    public LkAirconTimerInfo clone() throws CloneNotSupportedException {
        // Copies the array and then each timer in it, so the clone's timers can be edited on their
        // own.
        LkAirconTimerInfo copy = (LkAirconTimerInfo) super.clone();
        if (mTimers != null) {
            copy.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                copy.mTimers[i] = mTimers[i].clone();
            }
        }
        return copy;
    }

    /**
     * 是否支持该定时器类型.
     */
    @Override
    protected boolean isSupportType(short type) {
        return type == 2 || type == 5 || type == 4;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    @Override
    public boolean isSupportPeriod() {
        return true;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // Returns a fresh list, so changes to it leave the array untouched; a null array gives an
        // empty list.
        List<ClibTimer> list = new ArrayList<>();
        if (mTimers != null) {
            Collections.addAll(list, mTimers);
        }
        return list;
    }

    @Override
    public ClibTimer getTimer(short id) {
        if (mTimers == null) {
            return null;
        }

        // Linear search by id that returns the first match, or null when no timer has that id.
        for (ClibTimer timer : mTimers) {
            if (timer.mId == id) {
                return timer;
            }
        }
        return null;
    }

    @Override
    public short convertTimerType(int subType) {
        short timerType;
        // Subtype 1 maps to type 5, and subtypes 2 and 3 both map to 4. Anything else maps to 0,
        // which isSupportType rejects.
        switch (subType) {
            case 1:
                timerType = 5;
                break;
            case 2:
            case 3:
                timerType = 4;
                break;
            default:
                timerType = 0;
                break;
        }
        return timerType;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        // A timer of any other class returns -15 without making a native call.
        if (!(timer instanceof ClibLkAirconTimer)) {
            return -15;
        }

        ClibLkAirconTimer lkTimer = (ClibLkAirconTimer) timer;
        // The timer's JNI class name is passed along with the timer itself to the native set call.
        String lkv3JniName = JniUtil.toJniClassName(lkTimer.getClass());
        return KitRs.clibRsMap(jniWifiTimerSetV2(getDevHandle(), lkv3JniName, lkTimer));
    }

    @Override
    public int timerDel(short id) {
        return KitRs.clibRsMap(jniWifiTimerDelV2(getDevHandle(), id));
    }

    @Override
    public 	ClibTimer generateTimer(short type) {
        if (isSupportType(type)) {
            ClibLkAirconTimer timer = new ClibLkAirconTimer();
            // setType also sets the duration for the type, and the temperature defaults to 20.0,
            // stored as 200. An unsupported type gives null.
            timer.setType(type);
            timer.setTemp(20);
            return timer;
        }
        return null;
    }
}
