/*
 * Timer set for an on/off device, holding its ClibOnoffTimer array and sending edits through the
 * MCB native set and delete calls with the inherited device handle. Advance types are never
 * supported, and period types can be switched off with setSupportPeriodTimer, so generateTimer
 * only hands out types that isSupportType accepts.
 */
package com.galmevo.timer.data;

import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibOnOffTimerInfo extends BaseTimerInfo {
    public ClibOnoffTimer[] mTimers;

    /**
     * Defaults to true, so period plan timers are allowed until a caller turns them off.
     */
    private boolean mSupportPeriodTimer = true;

    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }

    @Override
    public ClibOnOffTimerInfo clone() throws CloneNotSupportedException {
        ClibOnOffTimerInfo obj = (ClibOnOffTimerInfo) super.clone();
        // This is a deep copy like the base clone: each timer is cloned so the copy's timers can
        // be edited on their own.
        obj.mTimers = mTimers != null ? mTimers.clone() : null;
        if (mTimers != null) {
            for (int i = 0; i < mTimers.length; i++) {
                obj.mTimers[i] = mTimers[i].clone();
            }
        }

        return obj;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    public void setSupportPeriodTimer(boolean supportPeriodTimer) {
        this.mSupportPeriodTimer = supportPeriodTimer;
    }

    /************************ 提供给外部使用的方法 ******************************/

    @Override
    public ClibOnoffTimer getTimer(short timerId) {
        if (mTimers == null) {
            return null;
        }
        // Linear search by id; the first match wins, and null comes back when none matches.
        for (ClibOnoffTimer timer : mTimers) {
            if (timer.mId == timerId) {
                return timer;
            }
        }
        return null;
    }

    @Override
    public List<ClibOnoffTimer> getTimers() {
        // A fresh list each call, so adding or removing entries does not touch mTimers, though the
        // timers themselves are shared.
        ArrayList<ClibOnoffTimer> list = new ArrayList<>();
        if (mTimers != null) {
            Collections.addAll(list, mTimers);
        }
        return list;
    }

    @Override
    public int timerDel(short timerId) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), timerId));
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibOnoffTimer)) {
            // Any timer that is not a ClibOnoffTimer is refused with -15 before the native call.
            return -15;
        }

        ClibOnoffTimer onoffTimer = (ClibOnoffTimer) timer;
        String classCode = JniUtil.toJniClassName(onoffTimer.getClass().getName());
        return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), classCode, onoffTimer));
    }

    @Override
    public boolean isSupportPeriod() {
        return mSupportPeriodTimer;
    }

    @Override
    public ClibOnoffTimer generateTimer(short timerType) {
        // 首先判断是否支持该类型闹钟, 这样如果不支持就直接返回null (即不生成闹钟)
        if (!isSupportType(timerType)) {
            return null;
        }

        // 这种情况说明新建的是闹钟
        ClibOnoffTimer onOffTimer = new ClibOnoffTimer();
        onOffTimer.setType(timerType);
        return onOffTimer;
    }
}
