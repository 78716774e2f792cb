/*
 * Wraps a device handle for air-conditioner screens, and only the handle survives serialization.
 * After construction or deserialization, createData must run to look up the device again. The
 * device is kept as the control interface and initData runs only when the device implements
 * AcCtrlInterface, which isValid reports. Subclasses supply the state getters and the local change
 * methods.
 */
package com.galmevo.commonaircon.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;

import java.io.Serializable;

public abstract class AcDevShortInterface implements Serializable {
    private transient BaseDev mBaseDev;
    private transient AcCtrlInterface mAcCtrlImpl;
    private int mHandle;

    public AcDevShortInterface(int handle) {
        this.mHandle = handle;
    }

    /**
     * When the device found is not an AcCtrlInterface, mBaseDev is still set but initData is
     * skipped, and on a first call isValid stays false.
     */
    public void createData() {
        mBaseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (mBaseDev instanceof AcCtrlInterface) {
            mAcCtrlImpl = (AcCtrlInterface) mBaseDev;
            initData(mBaseDev);
        }
    }

    public boolean isValid() {
       return mBaseDev != null && mAcCtrlImpl != null;
    }

    public BaseDev getDevData() {
        return mBaseDev;
    }

    public AcCtrlInterface getAcCtrl() {
        return mAcCtrlImpl;
    }

    public abstract void initData(@NonNull BaseDev bddi);

    /**
     * Defaults to -1 for subclasses that report no battery level.
     */
    public byte getBatttery() {
        return -1;
    }

    public abstract boolean getPower();

    public abstract byte getMode();

    public abstract byte getTemp();

    public abstract byte getWindSpeed();

    public abstract byte getWindDirect();

    /**
     * Steps the speed down by one and wraps to 3. For example, 2 gives 1 and 0 gives -1, which
     * becomes 3. Only inputs 1 to 4 map to 0 to 3, and any other input gives 3.
     */
    public byte getNextWindSpeed() {
        byte nextWindSpeed = (byte) (getWindSpeed() - 1);
        if (nextWindSpeed < 0 || nextWindSpeed > 3) {
            nextWindSpeed = 3;
        }
        return nextWindSpeed;
    }

    /**
     * Toggles between 0 and 1, and any nonzero direction gives 0.
     */
    public byte getNextWindDirect() {
        return getWindDirect() == 0 ? (byte) 1 : (byte) 0;
    }

    public abstract void changeLocalWindSpeed(byte speed);

    public abstract void changeLocalTemp(byte temps);

    public abstract void changeLocalWindDirect(byte windDirect);

    public abstract void changeLocalPower(boolean onOff);
}
