package com.galmevo.lnkg;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library clib_jni (Robolectric only): the linkage module's init.
 * The library's linkage servers come up with it (SimLnkgServer, which also sets the setting that
 * points the app's linkage URLs at this machine).
 */
@Implements(LnkgModule.class)
public class ShadowLnkgModule {

    @Implementation
    protected static int jniInitModule() {
        SimLnkgServer.start();
        return 0;
    }
}
