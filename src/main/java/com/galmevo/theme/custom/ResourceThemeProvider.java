/*
 * Abstract provider for theme resources; subclasses reach application Resources through
 * getResource.
 */
package com.galmevo.theme.custom;

import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.galmevo.theme.WuThemeStyle;
import com.galmevo.wukit.ShareData;

/**
 * 资源提供者
 */
public abstract class ResourceThemeProvider extends BaseWuThemeProvider {

    public ResourceThemeProvider(WuThemeStyle style) {
        super(style);
    }

    @NonNull
    protected Resources getResource() {
        // Throws IllegalStateException while the shared application context is unset.
        if (ShareData.sAppContext == null) {
            throw new IllegalStateException("app context is null.");
        }
        return ShareData.sAppContext.getResources();
    }
}
