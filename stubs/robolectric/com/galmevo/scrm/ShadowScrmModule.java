package com.galmevo.scrm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the scene remoter module's
 * init. Loading this shadow also registers the remoters' state filler (SimRemoters).
 */
@Implements(ScrmModule.class)
public class ShadowScrmModule {
    static {
        try {
            Class.forName(SimRemoters.class.getName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static int jniInitModule() {
        return 0;
    }
}
