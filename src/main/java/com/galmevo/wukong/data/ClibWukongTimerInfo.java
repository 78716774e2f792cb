/*
 * Manages this device's timer list: it lists and looks up timers, builds new ones seeded from the
 * device's work state, and sends set and delete requests through native calls.
 * mIsSupportStateTimer picks the native set call and switches type conversion and type checks to
 * types 4 and 5; otherwise the base class rules apply.
 */
package com.galmevo.wukong.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>旺空-WiFi定时器信息</p>
 */
public class ClibWukongTimerInfo extends BaseTimerInfo {
    /**
     * Used by maxTimerNum() when the base class reports zero or a negative count.
     */
    private static final int DEF_MAX_TIMER = 16;

    /**
     * 是否支持状态定时器
     */
    public boolean mIsSupportStateTimer;

    /**
     * 定时器列表
     */
    public ClibWukongTimer[] mTimers;

    public static String[] memberSequence() {
        return new String[]{"mMaxCount", "mValid", "mExecTimePoint", "mIsSupportStateTimer", "mTimers"};
    }

    @Override
    public ClibWukongTimerInfo clone() throws CloneNotSupportedException {
        ClibWukongTimerInfo obj = (ClibWukongTimerInfo) super.clone();
        if (mTimers != null) {
            obj.mTimers = mTimers.clone();
            for (int i=0; i<mTimers.length; ++i)
                obj.mTimers[i] = mTimers[i].clone();
        }
        return obj;
    }


    /**
     * @return 获取定时器列表
     */
    @Override
    public List<ClibWukongTimer> getTimers() {
        // A fresh list is built on each call, so adding to or removing from it leaves mTimers
        // unchanged; the timer objects themselves are shared.
        List<ClibWukongTimer> tmplist = new ArrayList<>();
        if (mTimers != null)
            Collections.addAll(tmplist, mTimers);
        return tmplist;
    }

    /**
     * 通过定时器id获取定时器
     * @param id 定时器id
     * @return 定时器对象
     */
    @Override
    public ClibWukongTimer getTimer(short id) {
        if (mTimers == null)
            return null;
        // Linear search that returns the first timer with a matching id, or null when none matches
        // or the array is null.
        for (ClibWukongTimer item : mTimers) {
            if (item.mId == id)
                return item;
        }
        return null;
    }


    @Override
    public int timerSet(ClibTimer timer) {
        // Returns -2 for any timer that is not a ClibWukongTimer, before anything is sent.
        if (!(timer instanceof ClibWukongTimer))
            return -2;
        ClibWukongTimer wukongTimer = (ClibWukongTimer) timer;
        wukongTimer.checkTimerData();
        String className = JniUtil.toJniClassName(wukongTimer.getClass().getName());
        // State-timer devices use the advance set call, which carries the whole work state; other
        // devices use the V1 call. Both results pass through KitRs.clibRsMap.
        if (mIsSupportStateTimer)
            return KitRs.clibRsMap(WukongDev.jniAdvanceTimerSet(getDevHandle(), className, wukongTimer));
        return KitRs.clibRsMap(jniWifiTimerSetV1(getDevHandle(), className,wukongTimer));
    }

    @Override
    public int timerDel(short timerId) {
        // Deletion always uses the V1 call, whatever mIsSupportStateTimer is.
        return KitRs.clibRsMap(jniWifiTimerDelV1(getDevHandle(), timerId));
    }

    @Override
    public short convertTimerType(int type) {
        if (mIsSupportStateTimer) {
            // 状态定时器: 1 -> 5, 2/3 -> 4, 其它 -> 0
            switch (type) {
                case 1:
                    return 5;
                case 2:
                case 3:
                    return 4;
                default:
                    return 0;
            }
        }
        return super.convertTimerType(type);
    }

    @Override
    protected boolean isSupportType(short type) {
        if (mIsSupportStateTimer) {
            switch (type) {
                // Type 4 follows isSupportPeriod(), which is always true here, so both 4 and 5
                // pass.
                case 4:
                    return isSupportPeriod();
                case 5:
                    return true;
                default:
                    return false;
            }
        }
        return super.isSupportType(type);
    }

    @Override
    public ClibWukongTimer generateTimer(short timerType) {
        // Returns null for types the check rejects, e.g. type 1 when state timers are supported.
        if (!isSupportType(timerType)) return null;
        ClibWukongTimer timer = new ClibWukongTimer();
        timer.setType(timerType);
        WukongDev dev = WukongDev.getWukongDev(getDevHandle());
        ClibWukongWorkState workState = null;
        // The device's work state is used only when the device is found and reports its state
        // ready; otherwise a default state is created.
        if (dev != null && dev.isWorkStateOk()) {
            workState = dev.getWorkState();
        }
        // setWorkState then sets wind and wind direction to -1 on whichever object is passed here.
        timer.setWorkState(workState == null ? new ClibWukongWorkState() : workState);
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

    @Override
    public int maxTimerNum() {
        int num = super.maxTimerNum();
        // Example: a base count of 0 gives 16; a base count of 8 is kept.
        return num <= 0 ? DEF_MAX_TIMER : num;
    }
}
