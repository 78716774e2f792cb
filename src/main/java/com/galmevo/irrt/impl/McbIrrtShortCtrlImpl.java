/*
 * Adapts a McbIrrtSlave to the shared short-control interface. initData must run with a
 * McbIrrtSlave before any accessor, because the accessors dereference the fields without checks;
 * isValid reports whether that happened and whether the slave has a usable code. Reads come from
 * the slave. Power and temperature changes also go through the slave, while wind speed and
 * direction are written straight into the work state it returned.
 */
package com.galmevo.irrt.impl;

import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.commonaircon.impl.AcDevShortInterface;
import com.galmevo.irrt.data.ClibIrrtWorkState;
import com.galmevo.irrt.dev.McbIrrtSlave;

public class McbIrrtShortCtrlImpl extends AcDevShortInterface {
    /**
     * transient keeps both device references out of Java serialization of this object.
     */
    private transient McbIrrtSlave mIrrtSlave;
    private transient ClibIrrtWorkState mWorkState;

    public McbIrrtShortCtrlImpl(int ctrlType) {
        super(ctrlType);
    }


    @Override
    public void initData(@NonNull BaseDev dev) {
        // Any other device type leaves both fields unchanged, which are null on a fresh object, so
        // isValid then returns false.
        if (dev instanceof McbIrrtSlave) {
            mIrrtSlave = (McbIrrtSlave) dev;
            // The work state is captured once here; the wind setters below write into this same
            // object.
            mWorkState = mIrrtSlave.getWorkStat();
        }
    }

    @Override
    public boolean isValid() {
        // Besides a bound slave and work state, the slave must have a code that is not flagged
        // invalid.
        return super.isValid() && mIrrtSlave != null && mIrrtSlave.hasIrtCode()
                && !mIrrtSlave.isIrtInvalid() && mWorkState != null;
    }

    @Override
    public boolean getPower() {
        return mIrrtSlave.getPower();
    }

    @Override
    public byte getMode() {
        return mIrrtSlave.getMode();
    }

    @Override
    public byte getWindSpeed() {
        return mIrrtSlave.getWind();
    }

    @Override
    public byte getWindDirect() {
        return mIrrtSlave.getWindDirect();
    }

    @Override
    public byte getTemp() {
        return mIrrtSlave.getTemp();
    }

    @Override
    public void changeLocalPower(boolean on) {
        mIrrtSlave.changePower(on);
    }

    @Override
    public void changeLocalWindSpeed(byte windSpeed) {
        mWorkState.setWind(windSpeed);
    }

    @Override
    public void changeLocalWindDirect(byte windDirect) {
        mWorkState.setWindDirect(windDirect);
    }

    @Override
    public void changeLocalTemp(byte temp) {
        mIrrtSlave.changeLocalTemp(temp);
    }
}
