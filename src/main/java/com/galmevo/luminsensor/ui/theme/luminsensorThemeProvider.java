/*
 * Gives the app one shared theme provider, created on first request and registered with the theme
 * manager at that moment, and picks an image or colour value according to the current theme style.
 */
package com.galmevo.luminsensor.ui.theme;

import android.support.annotation.DrawableRes;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.luminsensor.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class luminsensorThemeProvider extends BaseWuThemeProvider {

    private static volatile luminsensorThemeProvider sProvider;

    private luminsensorThemeProvider() {
    }

    public static luminsensorThemeProvider getProvider() {
        // Double-checked locking on the volatile field: the second check inside the lock stops two
        // threads from each creating and registering a provider.
        if (sProvider == null) {
            synchronized (luminsensorThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new luminsensorThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    @DrawableRes
    public int getTextImgColor(int lightDrawable) {
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                return lightDrawable;
            case BLACK:
            case DARK:
                return ThemeManager.getColor(R.color.color_dark_text_button);
        }
        // Styles not listed above fall through to 0.
        return 0;
    }
}
