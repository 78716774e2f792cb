/*
 * Holds a metering module's list of on/off timers and sends timer edits to native calls through
 * the device handle. getTimer and getTimers only read the local mTimers array. timerSet and
 * timerDel send changes through jniMcbTimerSet and jniMcbTimerDel, then map the native return code
 * with KitRs.clibRsMap.
 */
package com.galmevo.mcbwnf1pdx.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibOnoffTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibWnF1PdxTimerInfo extends BaseTimerInfo {

    /** 定时器列表 */
    public ClibOnoffTimer[] mTimers;

    /**
     * Field names are given as strings in a fixed order, so renaming or reordering a field must be
     * mirrored here.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }

    @Override
    public ClibWnF1PdxTimerInfo clone() throws CloneNotSupportedException {
        ClibWnF1PdxTimerInfo timerInfo = (ClibWnF1PdxTimerInfo) super.clone();
        if (mTimers != null) {
            // Cloning the array alone would share the timer objects, so each element is cloned too
            // and edits to the copy stay separate.
            timerInfo.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                timerInfo.mTimers[i] = mTimers[i].clone();
            }
        }
        return timerInfo;
    }

    @Override
    public ClibOnoffTimer getTimer(short id) {
        if (mTimers != null) {
            // Linear scan where the first timer with a matching id wins; null comes back when none
            // matches or the array is null.
            for (ClibOnoffTimer timer : mTimers) {
                if (timer.mId == id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public List<ClibOnoffTimer> getTimers() {
        List<ClibOnoffTimer> list = new ArrayList<ClibOnoffTimer>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            // The list is new each call, but it holds the same timer objects as mTimers. It is
            // empty when the array is null or empty.
            Collections.addAll(list, mTimers);
        }
        return list;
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
    public int timerDel(short id) {
        int retcode = jniMcbTimerDel(getDevHandle(), id);
        return KitRs.clibRsMap(retcode);
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibOnoffTimer)) {
            // Only ClibOnoffTimer can be sent; any other type returns -15 without reaching native
            // code.
            return -15;
        }
        ClibOnoffTimer onoffTimer = (ClibOnoffTimer) timer;
        String timerName = JniUtil.toJniClassName(onoffTimer.getClass().getName());
        int retcode = jniMcbTimerSet(getDevHandle(), timerName, onoffTimer);
        return KitRs.clibRsMap(retcode);
    }

    @Override
    public ClibOnoffTimer generateTimer(short type) {
        if (isSupportType(type)) {
            ClibOnoffTimer timer = new ClibOnoffTimer();
            timer.setType(type);
            return timer;
        }
        return null;
    }

}
