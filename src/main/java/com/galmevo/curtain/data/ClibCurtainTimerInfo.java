/*
 * Curtain timer list that holds ClibCurtainTimer entries and implements BaseTimerInfo's lookup,
 * creation, set and delete. Set and delete choose a native call by handle kind, Wi-Fi or Macbee
 * slave, and pass the result through KitRs.clibRsMap. They return -2 when the handle is neither
 * kind. Period and advance timers are reported as unsupported, and the maximum count falls back to
 * 5 when the base value is not positive.
 */
package com.galmevo.curtain.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ClibCurtainTimerInfo extends BaseTimerInfo {
    public ClibCurtainTimer[] mTimers;

    public static String[] memberSequence() {
        return new String[] {"mMaxCount", "mValid", "mExecTimePoint", "mTimers"};
    }

    /** 实现深拷贝 */
    @Override
    public ClibCurtainTimerInfo clone() throws CloneNotSupportedException {
        // 浅拷贝
        ClibCurtainTimerInfo ret = (ClibCurtainTimerInfo) super.clone();
        // With no timer array, the shallow copy is returned as it is, with a null mTimers.
        if (mTimers == null) {
            return ret;
        }

        // 深拷贝
        ret.mTimers = mTimers.clone();
        for (int i = 0; i < mTimers.length; i++) {
            ret.mTimers[i] = mTimers[i].clone();
        }

        return ret;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // A new list is built on each call, so adding or removing entries does not change mTimers.
        // The timer objects themselves are shared with this instance.
        List<ClibCurtainTimer> timerList = new ArrayList<>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            for (ClibCurtainTimer timer : mTimers) {
                timerList.add(timer);
            }
        }
        return timerList;
    }

    @Override
    public ClibTimer getTimer(short id) {
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            for (ClibCurtainTimer timer : mTimers) {
                // The first timer with a matching id is returned, and null is returned when no
                // timer matches or the array is empty.
                if (timer.mId == id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        int retCode = -2; // 不支持的设备类型

        // Wi-Fi is tested first, so a handle that passes both tests takes the Wi-Fi path. timerDel
        // uses the same order.
        if (BsLogicUtils.Business.isWiFiDevHandle(getDevHandle())) {
            retCode = KitRs.clibRsMap(jniWifiTimerSetV2(getDevHandle(),
                    JniUtil.toJniClassName(ClibCurtainTimer.class), timer));

        } else if (BsLogicUtils.Business.isMacbeeSlaveHandle(getDevHandle())) {
            retCode = KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(),
                    JniUtil.toJniClassName(ClibCurtainTimer.class), timer));
        }

        return retCode;
    }

    @Override
    public int timerDel(short timerId) {
        int retCode = -2; // 不支持的设备类型

        if (BsLogicUtils.Business.isWiFiDevHandle(getDevHandle())) {
            retCode = KitRs.clibRsMap(jniWifiTimerDelV2(getDevHandle(), timerId));

        } else if (BsLogicUtils.Business.isMacbeeSlaveHandle(getDevHandle())) {
            retCode = KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), timerId));
        }

        return retCode;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        // Unsupported types return null before any timer is created, so callers must check for
        // null.
        if (!isSupportType(type)) {
            return null;
        }

        ClibCurtainTimer timer = new ClibCurtainTimer();
        timer.setType(type);

        return timer;
    }

    @Override
    public boolean isSupportPeriod() {
        return false;
    }

    @Override
    public int maxTimerNum() {
        int num = super.maxTimerNum();
        // 默认最大5条定时器
        if (num <= 0) {
            num = DEF_MAX_TIMER;
        }

        return num;
    }

    private static final int DEF_MAX_TIMER = 5;

    @Override
    public boolean isSupportAdvance() {
        return false;
    }
}
