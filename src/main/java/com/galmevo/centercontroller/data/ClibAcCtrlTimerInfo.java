/*
 * Timer container for the controller. It holds the timer array that the JNI layer fills and
 * implements the BaseTimerInfo contract for listing, finding, creating, saving and deleting
 * timers. Saving and deleting call native functions with the device handle and map their results
 * through KitRs. Creation accepts only types 2, 4 and 5, and convertTimerType maps UI indexes onto
 * those types.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ClibAcCtrlTimerInfo extends BaseTimerInfo {

    /**
     * !!!!!此处成员别改名, jni层使用了反射
     * 获取的数据结构不要动
     * */
    // 计时器列表
    public ClibAcCtrlTimer[] mTimers;

    // 这段是JNI使用到的，注意变量名的位置别乱动
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // Base fields come first, then mTimers. The native side relies on this order and these
        // names.
        return new String[]{"mMaxCount", "mValid", "mExecTimePoint", "mTimers"};
    }

    @Override
    public ClibAcCtrlTimerInfo clone() throws CloneNotSupportedException {
        ClibAcCtrlTimerInfo timerInfo = (ClibAcCtrlTimerInfo) super.clone();
        if (mTimers != null) {
            // Copies the array and then each timer, so edits to the clone's timers do not reach
            // this object's timers.
            timerInfo.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                timerInfo.mTimers[i] = mTimers[i].clone();
            }
        }
        return timerInfo;
    }

    @Override
    public List<? extends ClibTimer> getTimers() {
        // Returns a new list on each call, holding the same timer objects. A null or empty mTimers
        // gives an empty list, not null.
        List<ClibAcCtrlTimer> timers = new ArrayList<ClibAcCtrlTimer>();
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            Collections.addAll(timers, mTimers);
        }
        return timers;
    }

    @Override
    public ClibTimer getTimer(short id) {
        // Linear search by timer id. The first match wins; null means the id was not found or
        // there are no timers.
        if (!SysUtils.Arrays.isEmpty(mTimers)) {
            for (ClibAcCtrlTimer timer : mTimers) {
                if (timer.mId == id) {
                    return timer;
                }
            }
        }
        return null;
    }

    @Override
    public int timerSet(ClibTimer timer) {
        // Sends the timer and the JNI name of ClibAcCtrlTimer to the native setter for this
        // device's handle, then maps the native result with KitRs.clibRsMap.
        return KitRs.clibRsMap(jniMcbTimerSet(getDevHandle(), JniUtil.toJniClassName(ClibAcCtrlTimer.class), timer));
    }

    @Override
    public int timerDel(short timerId) {
        return KitRs.clibRsMap(jniMcbTimerDel(getDevHandle(), timerId));
    }

    @Override
    public ClibTimer generateTimer(short type) {
        // Unsupported types return null. A supported type gets a new timer whose setType also
        // applies the default duration.
        if (isSupportType(type)) {
            ClibAcCtrlTimer timer = new ClibAcCtrlTimer();
            timer.setType(type);
            return timer;
        }

        return null;
    }

    @Override
    public short convertTimerType(int index) {
        short type = 0;
        // UI index 1 selects type 5 and index 2 selects type 4. Any other index gives 0, which
        // isSupportType rejects, so generateTimer returns null for it.
        switch (index) {
            case 1:
                type = 5;
                break;
            case 2:
                type = 4;
                break;
            default:
                break;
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
        // Type 2 is accepted here even though convertTimerType never returns it.
        return type == 2 ||
                type == 5 ||
                type == 4;
    }
}
