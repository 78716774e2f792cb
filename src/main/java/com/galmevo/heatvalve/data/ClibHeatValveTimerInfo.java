/*
 * Holds a device's heat valve timers on top of the base timer info. getTimers hides
 * constant-temperature timers, while getTimer searches every timer by id. timerSet and timerDel
 * call native functions with the device handle and map the result through KitRs.clibRsMap.
 * generateTimer turns request type 4 into a preset constant-temperature timer. maxTimerNum reports
 * one slot fewer than the base class does.
 */
package com.galmevo.heatvalve.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 暖气阀定时器信息
 * </p>
 */
public class ClibHeatValveTimerInfo extends BaseTimerInfo {
    /**
     * 定时器数组
     */
    public ClibHeatValveTimer[] mTimers;

    public static String[] memberSequence() {
        return new String[]{"mMaxCount", "mValid", "mExecTimePoint", "mTimers"};
    }

    @Override
    public ClibHeatValveTimerInfo clone() throws CloneNotSupportedException {
        // Copies the array and each timer in it, so changes to the clone's timers leave the
        // original untouched. A null array stays null.
        ClibHeatValveTimerInfo info = (ClibHeatValveTimerInfo) super.clone();
        if (mTimers != null) {
            info.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                info.mTimers[i] = mTimers[i].clone();
            }
        }

        return info;
    }

    /*
     * 恒温定时器不在列表中显示
     */
    @Override
    public List<? extends ClibTimer> getTimers() {
        // Always returns a new list and never null. The timer objects in it are the originals, not
        // copies.
        List<ClibHeatValveTimer> canShowTimers = new ArrayList<>();
        if (SysUtils.Arrays.isEmpty(mTimers)) {
            return canShowTimers;
        }

        // 过滤恒温定时器
        for (ClibHeatValveTimer timer : mTimers) {
            // Leaves out timers of type TYPE_CONST_TEMP; all other types are listed.
            if (timer.getType() != ClibHeatValveTimer.TYPE_CONST_TEMP) {
                canShowTimers.add(timer);
            }
        }

        return canShowTimers;
    }

    @Override
    public ClibTimer getTimer(short timerId) {
        if (SysUtils.Arrays.isEmpty(mTimers)) {
            return null;
        }

        for (ClibHeatValveTimer timer : mTimers) {
            // Returns the first timer with a matching id. Unlike getTimers, constant-temperature
            // timers can be found here.
            if (timer.mId == timerId) {
                return timer;
            }
        }
        return null;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        // The timer is passed together with the JNI form of the heat valve timer class name.
        int rs = jniMcbTimerSet(getDevHandle(), JniUtil.toJniClassName(ClibHeatValveTimer.class), timer);
        return KitRs.clibRsMap(rs);
    }

    @Override
    public int timerDel(short timerId) {
        int rs = jniMcbTimerDel(getDevHandle(), timerId);
        return KitRs.clibRsMap(rs);
    }

    @Override
    public int maxTimerNum() {
        int num = super.maxTimerNum();
        // For example, 5 becomes 4, while 0 or a negative count is returned unchanged.
        return num > 0 ? num - 1 : num;
    }

    @Override
    public ClibTimer generateTimer(short type) {
        // An unsupported type, such as 2, yields null.
        if (isSupportType(type)) {
            ClibHeatValveTimer timer = new ClibHeatValveTimer();
            // 类型4生成恒温定时器
            if (type == 4) {
                // setType with TYPE_CONST_TEMP applies its preset time, duration, weekdays and
                // temperatures. Passing TYPE_CONST_TEMP directly also works, since isSupportType
                // accepts it.
                timer.setType(ClibHeatValveTimer.TYPE_CONST_TEMP);
            } else {
                timer.setType(type);
            }
            // New timers always start disabled.
            timer.setEnable(false);
            return timer;
        }

        return null;
    }

    @Override
    protected boolean isSupportType(short type) {
        switch (type) {
            // Accepts exactly types 1, 3, 4 and TYPE_CONST_TEMP.
            case ClibHeatValveTimer.TYPE_CONST_TEMP:
            case 1:
            case 3:
            case 4:
                return true;
            default:
                break;
        }

        return false;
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
