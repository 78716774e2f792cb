package com.galmevo.scpn.dev.cp;

import com.galmevo.scpn.SimScenePanels;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): naming a scene panel key on
 * the panel (CP, T10 and YS panels share it), over com.galmevo.scpn.SimScenePanels.
 */
@Implements(ScpnCpSlave.class)
public class ShadowScpnCpSlave {

    @Implementation
    protected static int jniScpnSetKey(int handle, byte keyId, String name) {
        return SimScenePanels.setKey(handle, keyId, name);
    }
}
