/*
 * Holds a switch panel's timer array and sends timer changes to native calls through the device
 * handle. generateTimer builds an entry for a supported type and, when the handle resolves to a
 * SwitchPanelSlave, presets its line count and a default state. timerSet and timerDel pass entries
 * to native code and map the result codes. getTimers and getTimer read only the local mTimers
 * array.
 */
package com.galmevo.switchpanel.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.switchpanel.dev.SwitchPanelSlave;
import com.galmevo.timer.data.BaseTimerInfo;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 开关面板定时信息 <br/>
 * 该组数据支持控制一路以及多路
 */
public class ClibSwitchTimerInfo extends BaseTimerInfo {

    private static final int MAX_TIMER = 10;

    public static String[] memberSequence() {
        return new String[]{"mMaxCount", "mValid", "mExecTimePoint", "mTimers"};
    }

    /**
     * Copies the array and each entry, so edits to the copy leave this list unchanged. A cloning
     * failure is thrown to the caller, not logged.
     */
    @Override
    public ClibSwitchTimerInfo clone() throws CloneNotSupportedException {
        ClibSwitchTimerInfo timerInfo = null;
        timerInfo = (ClibSwitchTimerInfo) super.clone();
        if (null != mTimers) {
            timerInfo.mTimers = mTimers.clone();
            for (int i = 0; i < mTimers.length; i++) {
                timerInfo.mTimers[i] = mTimers[i].clone();
            }
        }
        return timerInfo;
    }

    public ClibSwitchTimer[] mTimers;

    @Override
    public int maxTimerNum() {
        return MAX_TIMER;
    }

    /**
     * 支持区段定时
     *
     * @return
     */
    @Override
    public boolean isSupportPeriod() {
        return true;
    }

    @Override
    public boolean isSupportAdvance() {
        return false;
    }

    /**
     * 获取定时信息
     * @return
     */
    @Override
    public List<ClibSwitchTimer> getTimers() {
        // The new list holds the same timer objects, not copies, so changing an entry changes
        // mTimers too. A null array gives an empty list.
        List<ClibSwitchTimer> list = new ArrayList<>();
        // 定时数组不为空
        if (null != mTimers) {
            for (ClibSwitchTimer switchTimer : mTimers) {
                list.add(switchTimer);
            }

        }
        return list;
    }

    /**
     * 获取某一个id的定时对象
     *
     * @param id
     * @return
     */
    @Override
    public ClibTimer getTimer(short id) {
        // Linear search that returns the first entry with a matching id, or null when nothing
        // matches or there is no array.
        if (null != mTimers) {
            for (ClibSwitchTimer switchTimer : mTimers) {
                if (switchTimer.mId == id) {
                    return switchTimer;
                }
            }

        }
        return null;
    }

    /**
     * 设置新的定时
     *
     * @param timer
     * @return
     */
    @Override
    public int timerSet(ClibTimer timer) {
        // Returns -15 before any native call when the timer is of another class.
        if (!(timer instanceof ClibSwitchTimer)) {
           return -15;
        }

        // This is a cast, not a copy, so the type set next changes the caller's own object.
        ClibSwitchTimer switchTimer = (ClibSwitchTimer) timer;
        // 设置新的类型
        switchTimer.mType = 5;
        String name = JniUtil.toJniClassName(switchTimer.getClass().getName());
        // The native code is mapped through KitRs.clibRsMap, the same as in timerDel.
        int result = jniMcbTimerSet(getDevHandle(), name, switchTimer);
        return KitRs.clibRsMap(result);
    }

    @Override
    public int timerDel(short timerId) {
        int result = jniMcbTimerDel(getDevHandle(), timerId);
        return KitRs.clibRsMap(result);
    }

    @Override
    public ClibTimer generateTimer(short type) {
        // Unsupported types give null. If the handle doesn't resolve to a SwitchPanelSlave, the
        // timer keeps mLineNum and mOnOffStat at 0.
        if(isSupportType(type)){
            ClibSwitchTimer timer = new ClibSwitchTimer();
            timer.setType(type);
            BaseDev baseDev = UiShareData.sApiFactory.getDev(getDevHandle());
            if(baseDev instanceof SwitchPanelSlave){
                timer.mLineNum = ((SwitchPanelSlave)baseDev).getLineNum();
                timer.mOnOffStat = getDefulteState(timer.mLineNum);
            }
            return timer;
        }
        return null;
    }

    // 高16位为各路掩码, 有效路数对应的位清零
    private int getDefulteState(byte lineNum){
        // For example, lineNum 3 clears bits 16 to 18 and gives 0xFFF80000. A count of zero or
        // less returns 0xFFFF0000 unchanged, and the low 16 bits are always zero.
        int result = 0xFFFF0000;
        if(lineNum > 0){
            for (int i = 0; i < lineNum; i++) {
                result &= ~(0x00010000 << i);
            }
        }
        return result;
    }
}
