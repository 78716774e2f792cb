package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.sim.SimGateway;
import com.galmevo.sim.SimShortcut;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the sub-device natives of
 * MacbeeSlave that go through its gateway, over com.galmevo.mcbgw.sim.SimGateway.
 */
@Implements(MacbeeSlave.class)
public class ShadowMacbeeSlave {

    @Implementation
    protected static int jniModifySlaveName(int hndl, String s) {
        return SimGateway.rename(hndl, s);
    }

    /** The quick power timer (com.galmevo.sim.SimShortcut). */
    @Implementation
    protected static int jniMacbSetShortcutPower(int hndl, boolean isShortEnabled, boolean isGuideEnabled, int nrSeconds) {
        return SimShortcut.set(hndl, isShortEnabled, isGuideEnabled, nrSeconds);
    }

    /** The last two bytes are the action and its value (e.g. SOS alarm mode 3, period 2). */
    @Implementation
    protected static int jniMacbeeSlaveCommCtrl(int hndl, byte ctrlType, byte userId, byte onlineNotify,
                                                 byte timeZone) {
        return SimGateway.commCtrl(hndl, onlineNotify, timeZone);
    }
}
