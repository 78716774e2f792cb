/*
 * Adapts the aircon timer array to the shared timer-info interface. It lists and looks up timers,
 * sends sets and deletes to native code through the device handle, and builds new timers seeded
 * from the device's current state. Only type codes 2, 4 and 5 are supported, and convertTimerType
 * maps incoming codes 1 and 2 onto 5 and 4.
 */
package com.galmevo.kxmaircon.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KxmAirconTimerInfo extends BaseTimerInfo {
    public ClibKxmAirconTimer[] mTimers;

    public static String[] memberSequence() {
        // 注意顺序与C代码中对应结构体一致，顺序不一致时出来的数值会有问题
        return new String[]{
                "mMaxCount",
                "mValid",
                "mExecTimePoint",
                "mTimers",
        };
    }

    @Override
    public KxmAirconTimerInfo clone() throws CloneNotSupportedException {
        KxmAirconTimerInfo clone = (KxmAirconTimerInfo) super.clone();
        if (mTimers != null) {
            // Copies the array and then each element, so the clone's timers can be edited without
            // touching the source.
            clone.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                clone.mTimers[i] = mTimers[i].clone();
            }
        }
        return clone;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // Returns a fresh list on each call, but it holds the same timer objects, so editing a
        // timer through it changes this info.
        ArrayList<ClibTimer> timers = new ArrayList<>();
        if (mTimers != null) {
            Collections.addAll(timers, mTimers);
        }
        return timers;
    }

    @Override
    public ClibTimer getTimer(short id) {
        ClibTimer timer = null;
        if (mTimers != null) {
            // Linear scan that returns the first timer with that id, or null when nothing matches
            // or the array is absent.
            for (ClibKxmAirconTimer t : mTimers) {
                if (t.mId == id) {
                    timer = t;
                    break;
                }
            }
        }
        return timer;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        // Any other timer class is rejected with -15 before a native call is made.
        if (!(timer instanceof ClibKxmAirconTimer)) {
            return -15;
        }
        String clsName = JniUtil.toJniClassName(timer.getClass());
        int result = jniWifiTimerSetV2(getDevHandle(), clsName, timer);
        return KitRs.clibRsMap(result);
    }

    @Override
    public int timerDel(short timerId) {
        int result = jniWifiTimerDelV2(getDevHandle(), timerId);
        return KitRs.clibRsMap(result);
    }

    @Override
    public ClibTimer generateTimer(short timerType) {
        // Types 1 and 3, and every unlisted code, return null here.
        if (!isSupportType(timerType)) {
            return null;
        }

        ClibKxmAirconTimer timer = new ClibKxmAirconTimer();
        // setType must run before mode and temperature are copied, since it zeroes both fields for
        // every supported type.
        timer.setType(timerType);
        BaseDev dev = UiShareData.sApiFactory.getDev(getDevHandle());
        if (!(dev instanceof KxmAirconDev)) {
            return timer;
        }

        // The setters clamp the copied values: a mode of KXM_WM_XINFENG becomes KXM_WM_COLD, and a
        // set temperature of 40 becomes 35. Without a KxmAirconDev the timer keeps the zeroed
        // fields from setType.
        ClibKxmAirconStat stat = ((KxmAirconDev) dev).getAirconStat();
        if (stat != null) {
            timer.setMode(stat.getWorkMode());
            timer.setTemp((short) stat.getSetTemp());
        }
        return timer;
    }

    @Override
    public short convertTimerType(int timerType) {
        short sdkType = 0;
        // Codes other than 1 and 2 give 0, which isSupportType rejects, so generateTimer returns
        // null for them.
        switch (timerType) {
            case 1:
                sdkType = 5;
                break;
            case 2:
                sdkType = 4;
                break;
        }

        return sdkType;
    }

    @Override
    protected boolean isSupportType(short type) {
        return type == 2
                || type == 5
                || type == 4
                ;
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
