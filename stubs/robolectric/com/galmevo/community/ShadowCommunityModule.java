package com.galmevo.community;

import com.galmevo.sim.SimCloud;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the community module's
 * init. Like the library, it then reports the saved session's homes (event 2101).
 */
@Implements(CommunityModule.class)
public class ShadowCommunityModule {

    @Implementation
    protected static int jniInitModule() {
        SimCloud.get().reportSession();
        return 0;
    }
}
