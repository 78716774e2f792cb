/*
 * Abstract provider for widget theming, built with an explicit starting style.
 */
package com.galmevo.theme.custom;

import com.galmevo.theme.WuThemeStyle;

/**
 * 通用的微件提供者
 */
public abstract class WidgetThemeProvider extends BaseWuThemeProvider {

    public WidgetThemeProvider(WuThemeStyle style) {
        super(style);
    }
}
