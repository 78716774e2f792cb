package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for the iFlytek speech SDK (no registry serves it): the SDK's global object, made once
 * with the app id ("appid=...") and destroyed on release.
 */
public class SpeechUtility {
    private static SpeechUtility sUtility;

    private final String mParams;

    private SpeechUtility(String params) {
        mParams = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (sUtility == null) {
            sUtility = new SpeechUtility(params);
        }
        return sUtility;
    }

    public static synchronized SpeechUtility getUtility() {
        return sUtility;
    }

    public boolean destroy() {
        synchronized (SpeechUtility.class) {
            if (sUtility == this) {
                sUtility = null;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return mParams;
    }
}
