/*
 * Timer list attached to a single sub-device. It reuses the controller timer storage and native
 * calls, and adds the sub-device id that new timers carry. generateTimer starts from the parent's
 * timer. It then takes the default mode and temperature from the live sub-device found through the
 * device handle, or from fixed defaults.
 */
package com.galmevo.centercontroller.data;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.centercontroller.help.AcCtrlUtilHelper;
import com.galmevo.timer.data.ClibTimer;

/**
 * 交流子设备携带的计时器
 *
 */
public class ClibAcDevTimerInfo extends ClibAcCtrlTimerInfo {

    /** 子设备id */
    private byte mDevId;

    // 这段是JNI使用到的，注意变量名的位置别乱动
    @SuppressWarnings("unused")
    public static String[] memberSequence() {
        // Same order as the parent. mDevId is not listed, so it is set only through setDevId.
        return new String[]{"mMaxCount", "mValid", "mExecTimePoint", "mTimers"};
    }

    public void setDevId(byte id) {
        mDevId = id;
    }

    @Override
    public ClibAcDevTimerInfo clone() throws CloneNotSupportedException {
        // The parent clone already deep-copies the timers, and mDevId is a primitive copied by
        // Object.clone.
        return (ClibAcDevTimerInfo) super.clone();
    }

    @Override
    public ClibTimer generateTimer(short type) {
        // This is null for unsupported types, and this method then returns null too.
        ClibTimer timer = super.generateTimer(type);
        if (timer != null && timer instanceof ClibAcCtrlTimer) {
            ClibAcCtrlTimer timerLogic = (ClibAcCtrlTimer) timer;
            timerLogic.setDevId(mDevId);

            // 计时器的默认模式和温度同该子设备现在的配置
            AbsSubCtrlDev device = null;
            // The lookup can fail at any step. A missing handle device, a device of another type,
            // or an unknown sub-device id all lead to the fallback branch.
            BaseDev devBase = UiShareData.sApiFactory.getDev(getDevHandle());
            AbsAcCtrlDev devLogic = (devBase != null && devBase instanceof AbsAcCtrlDev) ?
                    (AbsAcCtrlDev) devBase : null;
            if (devLogic != null) {
                device = (AbsSubCtrlDev) devLogic.getSubCtrlDevById(mDevId);
            }
            if (device != null) {
                timerLogic.setMode(device.getMode());
                // The sub-device's displayed temperature is converted back with its mode before
                // being stored in the timer.
                timerLogic.setTemp(AcCtrlUtilHelper.localToTemp(device.getTemp(), device.getMode()));
            } else {
                // 获取不到子设备默认值
                timerLogic.setMode(ClibAcCtrlDev.MODE_COLD);
                // Fallback values are MODE_COLD and TEMP_MIN, which is 16.
                timerLogic.setTemp(ClibAcCtrlDev.TEMP_MIN);
            }

            return timerLogic;
        }

        return null;
    }

}
