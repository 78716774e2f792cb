/*
 * Default widget provider the manager installs at start-up, adding nothing beyond the base class.
 */
package com.galmevo.theme.custom.impl;

import com.galmevo.theme.WuThemeStyle;
import com.galmevo.theme.custom.WidgetThemeProvider;

/**
 * 微件提供者默认实现类
 */
public class WidgetThemeImplProvider extends WidgetThemeProvider {

    public WidgetThemeImplProvider(WuThemeStyle style) {
        super(style);
    }
}
