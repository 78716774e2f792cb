package com.galmevo.mcbgw.cben.data;

import com.galmevo.mcbgw.sim.SimGateway;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (Robolectric only): the smart-control board natives of an
 * S0 gateway, over com.galmevo.mcbgw.sim.SimGateway.
 */
@Implements(S0CbenGwInfo.class)
public class ShadowS0CbenGwInfo {

    @Implementation
    protected static int jniCreateCbenDev(int handle) {
        return SimGateway.createBoard(handle);
    }

    @Implementation
    protected static int jniDeleteCbenDev(int handle, byte id) {
        return SimGateway.deleteBoard(handle, id);
    }

    @Implementation
    protected static int jniCtrlSimpleCbenDev(int handle, byte id, byte ctrlIdx, byte setVal, byte ctrlIdx2,
                                              byte setVal2, byte ctrlType) {
        // group (channel tab), board id, action, then its values (white/moonlight or r, g, b)
        return SimGateway.ctrlBoard(handle, id, ctrlIdx, setVal, ctrlIdx2, setVal2, ctrlType);
    }
}
