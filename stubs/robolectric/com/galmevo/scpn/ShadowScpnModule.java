package com.galmevo.scpn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the scene panel module's
 * init. Loading this shadow also registers the panels' state filler (SimScenePanels).
 */
@Implements(ScpnModule.class)
public class ShadowScpnModule {
    static {
        try {
            Class.forName(SimScenePanels.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int jniInitModule() {
        return 0;
    }
}
