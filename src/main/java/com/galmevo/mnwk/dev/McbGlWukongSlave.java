/*
 * A McbWukongSlave variant that reports no support for LED smart or open mode, auto mode,
 * orientation, battery or on/off checking. It returns -1 for room humidity and reports address
 * setting as supported.
 */
package com.galmevo.mnwk.dev;

import com.galmevo.wukit.data.DevInfoInterface;

public class McbGlWukongSlave extends McbWukongSlave{
    public McbGlWukongSlave(DevInfoInterface devInfo) {
        super(devInfo);
    }

    @Override
    public boolean isSupportLedSmartMode() {
        return false;
    }

    @Override
    public boolean isSupportLedOpenMode() {
        return false;
    }

    @Override
    public byte getRoomHum() {
        // No humidity is read here; callers get -1 instead of a measured value and must not show
        // it as a percentage.
        return -1;
    }

    @Override
    public boolean isSupportAutoMode() {
        return false;
    }

    @Override
    public boolean isSupportOrientation() {
        return false;
    }

    @Override
    public boolean isSupportBattery() {
        return false;
    }

    @Override
    public boolean isSupportOnoffCheck() {
        return false;
    }

    @Override
    public boolean isSupportAddrSet() {
        return true;
    }
}
