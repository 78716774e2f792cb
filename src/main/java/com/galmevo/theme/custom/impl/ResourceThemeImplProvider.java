/*
 * Default resource provider the manager installs at start-up, adding nothing beyond the base
 * class.
 */
package com.galmevo.theme.custom.impl;

import com.galmevo.theme.WuThemeStyle;
import com.galmevo.theme.custom.ResourceThemeProvider;

/**
 * 资源提供者实现层
 */
public class ResourceThemeImplProvider extends ResourceThemeProvider {


    public ResourceThemeImplProvider(WuThemeStyle style) {
        super(style);
    }
}
