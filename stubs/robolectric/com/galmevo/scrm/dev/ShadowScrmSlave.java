package com.galmevo.scrm.dev;

import com.galmevo.scrm.SimRemoters;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the scene remoter's natives
 * (lost flag, key names) over com.galmevo.scrm.SimRemoters.
 */
@Implements(ScrmSlave.class)
public class ShadowScrmSlave {

    @Implementation
    protected static int jniScrmCtrl(int hdl, byte type, int value) {
        return SimRemoters.ctrl(hdl, type, value);
    }

    @Implementation
    protected static int jniScrmSetKey(int hdl, byte keyIdx, String name) {
        return SimRemoters.setKey(hdl, keyIdx, name);
    }
}
