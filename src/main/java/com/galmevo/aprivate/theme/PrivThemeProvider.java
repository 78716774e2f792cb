/*
 * Lazily created singleton theme provider that registers itself with the theme manager on first
 * access and maps the current theme style to a feedback image background drawable.
 */
package com.galmevo.aprivate.theme;

import android.support.annotation.DrawableRes;

import com.galmevo.aprivate.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class PrivThemeProvider extends BaseWuThemeProvider {
    private static volatile PrivThemeProvider sProvider;

    private PrivThemeProvider() {
    }

    /**
     * Double-checked locking on the volatile field creates a single instance, and registration
     * sits inside the lock so addCustomThemeProvider runs once.
     */
    public static PrivThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (PrivThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new PrivThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    @DrawableRes
    public int getFbImageBg(){
        // LIGHT and WHITE share the light selector and DARK and BLACK the black one; any other
        // style returns 0.
        int bg = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                bg = R.drawable.priv_selector_feedback_image_item;
                break;
            case DARK:
            case BLACK:
                bg = R.drawable.priv_selector_feedback_image_item_black;
                break;
            default:
        }
        return bg;
    }

}
