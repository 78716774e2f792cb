/*
 * Maps each Wi-Fi curtain native to the matching SimCurtain call, passing its arguments unchanged.
 */
package com.galmevo.curtain.dev;

import com.galmevo.curtain.SimCurtain;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the Wi-Fi curtain motor, over
 * com.galmevo.curtain.SimCurtain.
 */
@Implements(WifiCurtainDev.class)
public class ShadowWifiCurtainDev {

    @Implementation
    protected static int jniWifiSetStatus(int handle, byte status) {
        return SimCurtain.setStatus(handle, status);
    }

    @Implementation
    protected static int jniWifiSetLocation(int handle, byte percent) {
        return SimCurtain.setLocation(handle, percent);
    }

    @Implementation
    protected static int jniWifiTypeSet(int handle, byte type, byte cloth) {
        return SimCurtain.setType(handle, type, cloth);
    }

    @Implementation
    protected static int jniWifiDirSet(int handle, byte dir) {
        return SimCurtain.setDir(handle, dir);
    }
}
