/*
 * Routes the push-registration natives to SimPush, dropping each clsName argument.
 */
package com.galmevo.push.data;

import com.galmevo.push.SimPush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native device library (tests only): the push registration natives, over
 * com.galmevo.push.SimPush.
 */
@Implements(ClibApnsPushInfo.class)
public class ShadowClibApnsPushInfo {

    @Implementation
    protected static int jniConfigPushApns(int wifiModuleId, String clsName, ClibApnsPushInfo pushInfo) {
        return SimPush.config(wifiModuleId, pushInfo);
    }

    @Implementation
    protected static int jniConfigPushApnsBySn(long sn, String clsName, ClibApnsPushInfo pushInfo) {
        return SimPush.configBySn(sn, pushInfo);
    }

    @Implementation
    protected static int jniResetPushApns(String token) {
        return SimPush.reset(token);
    }
}
