/*
 * Implements the electric control interface by passing each call, along with the stored device
 * handle, to the matching native ElectricModule function and mapping the native result through
 * KitRs.clibRsMap. The handle is the only state it keeps, so setHandle has to be called before any
 * other method.
 */
package com.galmevo.electric.impl;

import com.galmevo.electric.ElecCtrlInterface;
import com.galmevo.electric.ElectricModule;
import com.galmevo.wukit.data.KitRs;

public class CommUdpElecCtrl implements ElecCtrlInterface {
    /**
     * Starts at 0, so any call made before setHandle sends handle 0 to the native layer.
     */
    private int mHandle = 0;

    @Override
    public void setHandle(int handle) {
        mHandle = handle;
    }

    @Override
    public int clearStatInfo(int period) {
        // The period value is passed through unchanged. Its meaning is decided by the native side.
        return KitRs.clibRsMap(ElectricModule.jniCommUdpClearElecStatInfo(mHandle, period));
    }


    @Override
    public int refreshElecInfo() {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpRefreshElecInfo(mHandle));
    }


    @Override
    public int setPeakTime(short beginTime, short endTime) {
        // The begin and end values go to the native layer as given, with no range or order check
        // here.
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetPeakTime(mHandle, beginTime, endTime));
    }


    @Override
    public int setValleyTime(short beginTime, short endTime) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetValleyTime(mHandle, beginTime, endTime));
    }


    @Override
    public int setPeakPrice(short price) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetPeakPrice(mHandle, price));
    }


    @Override
    public int setValleyPrice(short price) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetValleyPrice(mHandle, price));
    }


    @Override
    public int setFlatPrice(short price) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetFlatPrice(mHandle, price));
    }


    @Override
    public int setElecAdjust(short adjust) {
        return KitRs.clibRsMap(ElectricModule.jniCommUdpSetElecAdjust(mHandle, adjust));
    }

}
