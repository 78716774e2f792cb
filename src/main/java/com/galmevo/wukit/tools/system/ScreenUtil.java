/*
 * Returns the screen width and height in pixels and the density from the display metrics of
 * ShareData.sAppContext. The metrics are read afresh on each call, so that context must be set
 * before any call.
 */
package com.galmevo.wukit.tools.system;

import android.util.DisplayMetrics;

import com.galmevo.wukit.ShareData;

/**
 * 屏幕信息工具类
 */
public final class ScreenUtil {
    private ScreenUtil() {
    }

    static ScreenUtil newInstance() {
        return new ScreenUtil();
    }

    private DisplayMetrics metrics() {
        return ShareData.sAppContext.getResources().getDisplayMetrics();
    }

    public int getScreenWidth() {
        return metrics().widthPixels;
    }

    public int getScreenHeight() {
        return metrics().heightPixels;
    }

    public float getDensity() {
        return metrics().density;
    }
}
