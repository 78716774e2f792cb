package com.galmevo.mcbgw.dev;

import com.galmevo.wukit.data.Clib;
import com.galmevo.mcbgw.sim.SimGateway;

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

    /**
     * The quick power timer: the switches part's model (com.galmevo.switchpanel.SimShortcut),
     * found by name so this stand-in builds without that part.
     */
    @Implementation
    protected static int jniMacbSetShortcutPower(int hndl, boolean isShortEnabled, boolean isGuideEnabled, int nrSeconds) {
        try {
            return (int) Class.forName("com.galmevo.switchpanel.SimShortcut")
                    .getMethod("set", int.class, boolean.class, boolean.class, int.class)
                    .invoke(null, hndl, isShortEnabled, isGuideEnabled, nrSeconds);
        } catch (ReflectiveOperationException e) {
            return Clib.RS_NOT_SUPPORT;
        }
    }

    /** The last two bytes are the action and its value (e.g. SOS alarm mode 3, period 2). */
    @Implementation
    protected static int jniMacbeeSlaveCommCtrl(int hndl, byte ctrlType, byte userId, byte onlineNotify,
                                                 byte timeZone) {
        return SimGateway.commCtrl(hndl, onlineNotify, timeZone);
    }
}
