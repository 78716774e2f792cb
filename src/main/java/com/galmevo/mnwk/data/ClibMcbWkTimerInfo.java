/*
 * Holds the device's timer array and passes set and delete operations to native calls keyed by the
 * device handle. Lookups scan mTimers, and a null array reads as no timers. generateTimer builds a
 * timer only for the supported types 2, 4 and 5, and copies mode and temperature from the slave's
 * cached work state when that state exists. convertTimerType maps base timer types onto these
 * values.
 */
package com.galmevo.mnwk.data;

import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 微空气定时器相关信息
 */
public class ClibMcbWkTimerInfo extends BaseTimerInfo {

    public static String[] memberSequence() {
        return new String[] {
                "mMaxCount", "mValid", "mExecTimePoint", "mTimers",
        };
    }

    /**
     * This is the fallback count used when the base class reports no positive maximum.
     */
    private static final int DEF_MAX_TIMER = 16;
    public ClibMcbWkTimer[] mTimers;

    @Override
    public ClibMcbWkTimerInfo clone() throws CloneNotSupportedException {
        // super.clone copies only the array reference. Building a new array of element clones
        // keeps the copy from sharing timer objects with the original, but a null element would
        // throw a NullPointerException here.
        ClibMcbWkTimerInfo obj = (ClibMcbWkTimerInfo) super.clone();
        if (mTimers != null) {
            obj.mTimers = new ClibMcbWkTimer[mTimers.length];
            for (int i = 0; i < mTimers.length; i++) {
                obj.mTimers[i] = mTimers[i].clone();
            }
        }
        return obj;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // The returned list is new, so changing it leaves mTimers unchanged, although the timer
        // objects inside are shared.
        ArrayList<ClibMcbWkTimer> timerList = new ArrayList<>();
        if (mTimers != null) {
            for (ClibMcbWkTimer t : mTimers) {
                timerList.add(t);
            }
        }
        return timerList;
    }

    @Override
    public ClibTimer getTimer(short timerID) {
        if (mTimers != null) {
            for (ClibMcbWkTimer t : mTimers) {
                // The first timer with a matching id is returned. The method returns null when no
                // id matches or when the array is null.
                if (t.getId() == timerID) {
                    return t;
                }
            }
        }
        return null;
    }

    /**
     * 设置定时器
     *
     * @param timer 定时器
     * @return 错误码
     */
    @Override
    public int timerSet(ClibTimer timer) {
        // 检测传入类型
        if (!(timer instanceof ClibMcbWkTimer)) {
            // Any other timer subclass is rejected with -2 before the native call, and this value
            // does not pass through KitRs.clibRsMap.
            return -2;
        }

        int rs = BaseTimerInfo.jniMcbTimerSet(getDevHandle(), JniUtil.toJniClassName(timer.getClass()), timer);
        return KitRs.clibRsMap(rs);
    }

    /**
     * 删除定时器
     *
     * @param timerId 定时器id
     * @return 错误码
     */
    @Override
    public int timerDel(short timerId) {
        int rs = BaseTimerInfo.jniMcbTimerDel(getDevHandle(), timerId);
        return KitRs.clibRsMap(rs);
    }

    @Override
    public int maxTimerNum() {
        int max = super.maxTimerNum();
        // For example, a base value of 0 or -1 gives 16, while a base value of 8 gives 8.
        return  max <= 0 ? DEF_MAX_TIMER : max;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        if (!isSupportType(type)) {
            return null;
        }

        ClibMcbWkTimer timer = new ClibMcbWkTimer();
        // For types 2 and 5, setType also resets the duration to 0.
        timer.setType(type);

        // 拿本地缓存复制一份给定时器
        McbWukongSlave slave = McbWukongSlave.getMcbWukongSlave(getDevHandle());
        // Without a slave or a cached work state, the timer keeps mode and temperature at 0.
        if (slave == null || slave.getWorkStat() == null) {
            return timer;
        }

        ClibMcbWkWorkStat workStat = slave.getWorkStat();
        if (workStat != null) {
            timer.setMode(workStat.getMode());
            timer.setTemp(workStat.getTemp());
        }
        return timer;
    }

    @Override
    public short convertTimerType(int baseTimerType) {
        short type = 0;
        // The mapping is 1 to 5, 2 or 3 to 4, and anything else to 0. Type 0 fails isSupportType,
        // so generateTimer returns null for it.
        switch (baseTimerType) {
            case 1:
                type = 5;
                break;
            case 2:
            case 3:
                type = 4;
                break;
            default:
                type = 0;
        }
        return type;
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
    protected boolean isSupportType(short type) {
        return type == 2
                || type == 5
                || type == 4;
    }
}
