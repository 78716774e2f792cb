/*
 * Robolectric runs these bodies in place of CommAirconModule's native calls; the force flags, sn
 * and names are not passed on, and jniGetCmacMatchStat hands style to SimAircon.matchStat as the
 * device handle.
 */
package com.galmevo.commonaircon;

import com.galmevo.commonaircon.data.ClibCmacPair;
import com.galmevo.commonaircon.data.ClibCmacSCT;
import com.galmevo.commonaircon.data.ClibCmacSTC;
import com.galmevo.sim.SimDevice;
import com.galmevo.sim.SimModel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the shared air-conditioner natives, over
 * com.galmevo.commonaircon.SimAircon, which also fills the devices' ClibCmacInfo.
 */
@Implements(CommAirconModule.class)
public class ShadowCommAirconModule {
    static {
        SimModel.addFiller(new SimModel.Filler() {
            @Override
            public boolean fill(SimModel model, SimDevice dev, Object data) {
                return SimAircon.fillInfo(dev, data);
            }
        });
    }

    @Implementation
    protected static int jniCmacMatchStart(int handle) {
        return SimAircon.matchStart(handle);
    }

    @Implementation
    protected static int jniCmacMatchStop(int handle) {
        return SimAircon.matchStop(handle);
    }

    @Implementation
    protected static int jniGetCmacMatchStat(ClibCmacPair cmacPairInfo, String names, int style) {
        return SimAircon.matchStat(cmacPairInfo, style);
    }

    @Implementation
    protected static int jniCtrlChildLockStat(int handle, boolean force, byte mode) {
        return SimAircon.childLock(handle, force, mode);
    }

    @Implementation
    protected static int jniCtrlTempCurve(int handle, boolean force, String sn, ClibCmacSTC stc) {
        return SimAircon.tempCurve(handle, stc);
    }

    @Implementation
    protected static int jniCtrlSmartTemp(int handle, boolean force, String sn, ClibCmacSCT sct) {
        return SimAircon.smartTemp(handle, sct);
    }

    @Implementation
    protected static int jniCmacIrtLearn(int handle, int keyId, String name) {
        return SimAircon.learn(handle, keyId, name);
    }

    @Implementation
    protected static int jniCmacIrtKeyTry(int handle, int mod) {
        return SimAircon.keyTry(handle, mod);
    }

    @Implementation
    protected static int jniCmacIrtKeyStop(int handle) {
        return SimAircon.keyStop(handle);
    }
}
