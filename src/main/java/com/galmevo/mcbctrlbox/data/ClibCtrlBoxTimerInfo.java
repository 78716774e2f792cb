/*
 * Timer table of a control box. The native layer fills mTimers; lookups and copies work on that
 * array. Changes go to native calls that take the device handle, and KitRs.clibRsMap maps their
 * results. generateTimer makes a ClibCtrlBoxTimer, which is the only timer class that timerSet
 * passes on.
 */
package com.galmevo.mcbctrlbox.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Timer table of a control box, filled in by the native layer.
 */
public class ClibCtrlBoxTimerInfo extends BaseTimerInfo {
    public static String[] memberSequence() {
        return new String[]{
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }

    /** 定时器列表 */
    public ClibCtrlBoxTimer[] mTimers;

    @Override
    public ClibCtrlBoxTimerInfo clone() throws CloneNotSupportedException {
        // Deep copy: the array and each timer in it are cloned, so editing the copy leaves this
        // table's timers untouched.
        ClibCtrlBoxTimerInfo copy = (ClibCtrlBoxTimerInfo) super.clone();
        if (mTimers != null) {
            copy.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                copy.mTimers[i] = mTimers[i].clone();
            }
        }
        return copy;
    }

    @Override
    public List<ClibCtrlBoxTimer> getTimers() {
        // A fresh list on each call: adding or removing entries leaves mTimers alone, but the
        // timers in it are the same objects.
        List<ClibCtrlBoxTimer> list = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            Collections.addAll(list, mTimers);
        }
        return list;
    }

    @Override
    public ClibTimer getTimer(short timerId) {
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            // Linear search by mId; returns null when the array is empty or no timer has that id.
            for (ClibCtrlBoxTimer timer : mTimers) {
                if (timer.mId == timerId) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        // Any other timer class gets -15 without a native call.
        if (!(timer instanceof ClibCtrlBoxTimer)) {
            return -15;
        }
        return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), JniUtil.toJniClassName(ClibCtrlBoxTimer.class), timer));
    }

    @Override
    public int timerDel(short timerId) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), timerId));
    }

    @Override
    public ClibTimer generateTimer(short timerType) {
        if (!isSupportType(timerType)) {
            return null;
        }
        // Fields other than the type keep their Java defaults, so mMask 0 puts all three relay
        // lines in the timer and mValue 0 sets them all off.
        ClibCtrlBoxTimer timer = new ClibCtrlBoxTimer();
        timer.setType(timerType);
        return timer;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    @Override
    public boolean isSupportPeriod() {
        return false;
    }
}
