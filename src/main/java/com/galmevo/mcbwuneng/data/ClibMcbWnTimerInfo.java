/*
 * Holds a device's timer list. It supports lookup by id, native set and delete calls bound to the
 * device handle, and creation of new timers of supported types. New timers come from
 * generateTimer, which runs setType so that switch 0 is preset. The base class reports period
 * timers as supported and advanced timers as not.
 */
package com.galmevo.mcbwuneng.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibMcbWnTimerInfo extends BaseTimerInfo {
    public static String[] memberSequence() {
        // Only mTimers is declared in this class. The other names come from the base class.
        return new String[]{
                "mMaxCount",
                /** 最大的定时器数量 */
                "mValid",
                /** 有效的定时器数量 */
                "mExecTimePoint",
                "mTimers",
                //  定时器列表
        };
    }

    /**
     * 定时参数
     */
    public ClibMcbWnTimer[] mTimers;

    @Override
    public ClibMcbWnTimerInfo clone() throws CloneNotSupportedException {
        // Copies the array and clones each timer, so editing the copy leaves the original
        // untouched.
        ClibMcbWnTimerInfo copy = (ClibMcbWnTimerInfo) super.clone();
        if (mTimers != null) {
            copy.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                copy.mTimers[i] = mTimers[i].clone();
            }
        }
        return copy;
    }

    @Override
    public List<ClibMcbWnTimer> getTimers() {
        // Builds a new list on every call. Adding to or removing from it does not touch mTimers,
        // but the timer objects inside are shared.
        List<ClibMcbWnTimer> list = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            Collections.addAll(list, mTimers);
        }
        return list;
    }

    @Override
    public ClibTimer getTimer(short timerId) {
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            for (ClibMcbWnTimer timer : mTimers) {
                if (timer.mId == timerId) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        // Passes the ClibMcbWnTimer class name with the timer so the native call knows its layout.
        // The native result is mapped through KitRs.clibRsMap.
        return KitRs.clibRsMap(jniMcbTimerSet(
                getDevHandle(),
                JniUtil.toJniClassName(ClibMcbWnTimer.class),
                timer));
    }

    @Override
    public int timerDel(short id) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), id));
    }

    @Override
    public ClibTimer generateTimer(short type) {
        // Returns null for an unsupported type, so callers must check the result.
        if (!isSupportType(type)) {
            return null;
        }

        ClibMcbWnTimer timer = new ClibMcbWnTimer();
        // setType also presets the switch 0 flag and mask bits.
        timer.setType(type);
        return timer;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    @Override
    public boolean isSupportPeriod() {
        return true;
    }
}
