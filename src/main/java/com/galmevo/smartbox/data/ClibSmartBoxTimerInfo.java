/*
 * Keeps the timer list of one smart box slave and sends timer changes to the native layer. Reads
 * search the mTimers array. Setting and deleting call native functions with the device handle and
 * map their result codes through KitRs. New timers take their line count and default on/off mask
 * from the current device when it is a SmartBoxSlave.
 */
package com.galmevo.smartbox.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.smartbox.dev.SmartBoxSlave;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ClibSmartBoxTimerInfo extends BaseTimerInfo {

    public static String[] memberSequence() {
        return new String[]{
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }

    /**
     * Reported through maxTimerNum(); nothing here checks it against the array length.
     */
    public static final int MAX_TIMER_COUNT = 10;

    public ClibSmartBoxTimer mTimers[];

    @Override
    public ClibSmartBoxTimerInfo clone() throws CloneNotSupportedException {
        // Deep copy: the array and each timer are cloned, so every element must be non-null.
        ClibSmartBoxTimerInfo object = (ClibSmartBoxTimerInfo) super.clone();
        if (mTimers == null) {
            return object;
        }
        object.mTimers = mTimers.clone();

        for (int i=0; i<mTimers.length; i++) {
            object.mTimers[i] = mTimers[i].clone();
        }

        return object;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // A fresh list is returned each time. It holds the same timer objects, so editing a timer
        // changes the stored one.
        List<ClibSmartBoxTimer> ret = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            for (ClibSmartBoxTimer timer : mTimers) {
                ret.add(timer);
            }
        }

        return ret;
    }

    @Override
    public ClibTimer getTimer(short timerId) {
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            for (ClibSmartBoxTimer timer : mTimers) {
                // Returns the first timer with a matching id, or null if none match or the array
                // is empty.
                if (timer.mId == timerId) {
                    return timer;
                }
            }
        }

        return null;
    }

    @Override
    public int maxTimerNum() {
        return MAX_TIMER_COUNT;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        if (!(timer instanceof ClibSmartBoxTimer)) {
            // Any timer of another class is rejected with code -15 before the native call.
            return -15;
        }

        ClibSmartBoxTimer boxTimer = (ClibSmartBoxTimer) timer;
        // The caller's timer has its type overwritten with 4 before it is sent.
        boxTimer.mType = 4;

        return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), JniUtil.toJniClassName(ClibSmartBoxTimer.class),
                boxTimer));
    }

    @Override
    public int timerDel(short timerId) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), timerId));
    }

    @Override
    public ClibTimer generateTimer(short timerType) {
        // Unsupported types give null, so callers must check the result.
        if (!isSupportType(timerType)) {
            return null;
        }

        ClibSmartBoxTimer smartBoxTimer  = new ClibSmartBoxTimer();
        smartBoxTimer.setType(timerType);
        BaseDev dev = UiShareData.sApiFactory.getDev(getDevHandle());
        if (dev instanceof SmartBoxSlave) {
            // For a device of any other class, the line count and on/off mask keep their
            // constructor values.
            smartBoxTimer.mLineNum = ((SmartBoxSlave) dev).getLineNum();
            smartBoxTimer.mOnOffStat = getDefulteState(smartBoxTimer.mLineNum);
        }
        return smartBoxTimer;
    }

    // Upper 16 bits set, with the bit of each existing line (from bit 16 up) cleared
    private int getDefulteState(byte lineNum) {
        // For example, lineNum 3 clears bits 16, 17 and 18, which gives 0xFFF80000. A lineNum of
        // zero or less leaves 0xFFFF0000.
        int state = 0xFFFF << 16;
        if (lineNum > 0) {
            for (int i=0; i<lineNum; i++) {
                state &= ~(0x10000 << i);
            }
        }
        return state;
    }

    @Override
    public boolean isSupportPeriod() {
        // Neither period timers nor advance timers are offered for this device.
        return false;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }
}
