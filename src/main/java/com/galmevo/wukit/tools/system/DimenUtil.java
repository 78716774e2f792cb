/*
 * Converts between dp, sp and pixels using the display metrics of the given context, or of
 * ShareData.sAppContext when that is null. The one-argument overloads always pass null.
 */
package com.galmevo.wukit.tools.system;

import android.content.Context;
import android.util.DisplayMetrics;

import com.galmevo.wukit.ShareData;

/**
 * 尺寸单位换算工具类
 */
public final class DimenUtil {
    private DimenUtil() {
    }

    static DimenUtil newInstance() {
        return new DimenUtil();
    }

    private DisplayMetrics metrics(Context context) {
        return (context != null ? context : ShareData.sAppContext).getResources().getDisplayMetrics();
    }

    public int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, density 3.0 and 10.2 dp give 31.1, then 31.
        return (int) (dp * metrics(context).density + 0.5f);
    }

    public int dp2px(float dp) {
        return dp2px(null, dp);
    }

    public int px2dp(Context context, float px) {
        return (int) (px / metrics(context).density + 0.5f);
    }

    public int px2dp(float px) {
        return px2dp(null, px);
    }

    public int sp2px(Context context, float sp) {
        // scaledDensity includes the user's font scale, so sp results follow the system font size
        // setting.
        return (int) (sp * metrics(context).scaledDensity + 0.5f);
    }

    public int sp2px(float sp) {
        return sp2px(null, sp);
    }

    public int px2sp(Context context, float px) {
        return (int) (px / metrics(context).scaledDensity + 0.5f);
    }

    public int px2sp(float px) {
        return px2sp(null, px);
    }
}
