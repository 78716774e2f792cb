/*
 * Supplies speech-specific theme resources as a lazily created singleton that adds itself to
 * WuThemeManager's custom providers on first access.
 */
package com.galmevo.speech;

import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class SpeechThemeProvider extends BaseWuThemeProvider {
    private static volatile SpeechThemeProvider sProvider;

    private SpeechThemeProvider() {

    }

    public static SpeechThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (SpeechThemeProvider.class) {
                // Checked again under the lock with a volatile field, so concurrent first calls
                // create and register just one provider.
                if (sProvider == null) {
                    sProvider = new SpeechThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /** 智能语音 -- 浮动球背景 */
    public int getSpeechFloatBallBgRid() {
        int rid = 0;
        switch (mThemeStyle) {
            case BLACK:
            case DARK:
                rid = R.drawable.spch_shape_main_color_circle_stoke_black;
                break;
            case LIGHT:
            case WHITE:
                rid = R.drawable.spch_shape_main_color_circle_stoke_white;
                break;
            // Theme styles other than the four listed return 0, so callers get no drawable id for
            // them.
            default:
                break;
        }
        return rid;
    }
}
