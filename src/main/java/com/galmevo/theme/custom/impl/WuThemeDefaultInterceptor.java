/*
 * Interceptor that either maps styles through a table or forces one fixed style, depending on the
 * constructor used.
 */
package com.galmevo.theme.custom.impl;

import android.support.annotation.NonNull;

import com.galmevo.theme.WuThemeStyle;
import com.galmevo.theme.custom.WuThemeInterceptor;

import java.util.Map;

/**
 * 默认的拦截器
 */
public class WuThemeDefaultInterceptor implements WuThemeInterceptor {
    private Map<WuThemeStyle, WuThemeStyle> mThemeStyleMaps;
    private WuThemeStyle mThemeStyle;

    public WuThemeDefaultInterceptor(@NonNull WuThemeStyle style) {
        mThemeStyle = style;
    }

    public WuThemeDefaultInterceptor(@NonNull Map<WuThemeStyle, WuThemeStyle> styleMaps) {
        mThemeStyleMaps = styleMaps;
    }

    @NonNull
    @Override
    public WuThemeStyle interceptTheme(@NonNull WuThemeStyle styleIn) {
        // With a table, a style with no entry passes through unchanged: {WHITE to BLACK} turns
        // WHITE into BLACK and leaves DARK as DARK. Without one, every input yields the fixed
        // style.
        if (mThemeStyleMaps != null) {
            WuThemeStyle mapped = mThemeStyleMaps.get(styleIn);
            return mapped != null ? mapped : styleIn;
        }
        return mThemeStyle;
    }
}
