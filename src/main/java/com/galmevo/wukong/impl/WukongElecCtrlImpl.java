/*
 * Implements the shared electricity control interface for Wukong devices by passing each call,
 * with the stored handle, to native device functions. setHandle must be called before any control
 * method, because mHandle starts at 0. Every method maps the native result through KitRs.clibRsMap
 * before returning it. The refresh call picks the common UDP electric interface or the
 * Wukong-specific one, depending on the day-record flag given to the constructor.
 */
package com.galmevo.wukong.impl;

import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricModule;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukong.dev.WukongDev;

/**
 * 悟空通用用电管理 {@link ElecCtrlInterface} 接口实现.
 */
public class WukongElecCtrlImpl implements ElecCtrlInterface {
    /** 设备操作句柄 */
    private int mHandle = 0;
    /** 设备是否记录每日用电量 */
    private boolean mExistDayRecord = false;

    /**
     * 初始化电量控制接口.
     * @param existDayRecord 设备是否记录每日用电量
     */
    public WukongElecCtrlImpl(boolean existDayRecord) {
        // Fixed at construction; refreshElecInfo reads it to choose the native call.
        this.mExistDayRecord = existDayRecord;
    }

    @Override
    public void setHandle(int handle) {
        mHandle = handle;
    }

    @Override
    public int clearStatInfo(int type) {
        // 清除电力统计相关信息
        int rtn = WukongDev.jniClearElecStatInfo(mHandle, type);
        return KitRs.clibRsMap(rtn);
    }

    @Override
    public int refreshElecInfo() {
        // 刷新电量相关信息
        int rtn;
        // 分天记录的悟空才使用通用 UDP 电力接口
        if (mExistDayRecord) {
            // The common UDP path is used here and in setElecAdjust, while the other setters use
            // the Wukong-specific calls.
            rtn = ElectricModule.jniCommUdpRefreshElecInfo(mHandle);
        } else {
            rtn = WukongDev.jniRefreshElecInfo(mHandle);
        }

        return KitRs.clibRsMap(rtn);
    }

    @Override
    public int setPeakTime(short startTime, short endTime) {
        // 设置峰时间段
        int rtn = WukongDev.jniSetPeakTime(mHandle, startTime, endTime);
        return KitRs.clibRsMap(rtn);
    }

    @Override
    public int setValleyTime(short startTime, short endTime) {
        // 设置谷时间段
        int rtn = WukongDev.jniSetValleyTime(mHandle, startTime, endTime);
        return KitRs.clibRsMap(rtn);
    }

    @Override
    public int setPeakPrice(short price) {
        // 设置峰电价
        int rtn = WukongDev.jniSetPeakPrice(mHandle, price);
        return KitRs.clibRsMap(rtn);
    }

    @Override
    public int setValleyPrice(short price) {
        // 设置谷电价
        int rtn = WukongDev.jniSetValleyPrice(mHandle, price);
        return KitRs.clibRsMap(rtn);
    }

    @Override
    public int setFlatPrice(short price) {
        // 设置平电价
        int rtn = WukongDev.jniSetFlatPrice(mHandle, price);
        return KitRs.clibRsMap(rtn);
    }

    /**
     * Sends the calibration through the common UDP electric call, whatever the day-record flag is.
     */
    @Override
    public int setElecAdjust(short adjust) {
        // 设置电量校准
        int rtn = ElectricModule.jniCommUdpSetElecAdjust(mHandle, adjust);
        return KitRs.clibRsMap(rtn);
    }
}
