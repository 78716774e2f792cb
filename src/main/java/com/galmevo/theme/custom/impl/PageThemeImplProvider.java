/*
 * Default page provider the manager installs at start-up; it passes its starting style straight to
 * the base class.
 */
package com.galmevo.theme.custom.impl;

import android.support.annotation.NonNull;

import com.galmevo.theme.WuThemeStyle;
import com.galmevo.theme.custom.PageThemeProvider;

/**
 * 页面提供者，默认实现层
 */
public class PageThemeImplProvider extends PageThemeProvider {

    public PageThemeImplProvider(WuThemeStyle style) {
        super(style);
    }

    @NonNull
    @Override
    public Class<?> getMainDevPage() {
        switch (mThemeStyle) {
            case WHITE:
                break;
        }
        return null;
    }
}
