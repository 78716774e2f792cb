package com.galmevo.mcbwuneng.dev;

import com.galmevo.mcbwuneng.data.ClibMcbwWnState;
import com.galmevo.switchpanel.SimSwitches;
import com.galmevo.wukit.data.Clib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the plain gateway sockets (ext 0x76,
 * 0x30), over com.galmevo.switchpanel.SimSwitches: control 0x43 switches the socket (1 on, 0 off).
 * Their info is filled by ShadowMcbWunengSlave.
 */
@Implements(McbNormalWnSlave.class)
public class ShadowMcbNormalWnSlave {

    @Implementation
    protected static int jniCtrlSample(int handle, byte ctrl, byte data) {
        return SimSwitches.command(handle, (dev, s) -> {
            if (ctrl != ClibMcbwWnState.ACT_CTRL_ONOFF || (data != 0 && data != 1)) {
                return Clib.RS_INVALID_PARAM;
            }
            SimSwitches.setLines(dev, s, data, 1);
            return Clib.RS_OK;
        });
    }
}
