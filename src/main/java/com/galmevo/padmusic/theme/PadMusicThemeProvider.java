/*
 * Keeps one lazily created theme provider for the pad music module, registering it with the theme
 * manager on first creation, and maps the current theme style to drawable resource ids.
 */
package com.galmevo.padmusic.theme;

import com.galmevo.padmusic.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class PadMusicThemeProvider extends BaseWuThemeProvider {
    /**
     * Volatile so the double-checked lock in getProvider publishes a fully built instance.
     */
    private static volatile PadMusicThemeProvider sProvider;

    private PadMusicThemeProvider() {
        super();
    }

    public static PadMusicThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (PadMusicThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new PadMusicThemeProvider();
                    // Done inside the lock, so the provider is registered with the manager only
                    // once.
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * 获取搜索框背景资源色值id
     *
     * @return 资源色值id
     */
    public int getSearchShapeBg() {
        int rid = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                rid = R.drawable.pdmc_shape_rect_black_5;
                break;
            case BLACK:
            case DARK:
                rid = R.drawable.pdmc_shape_rect_white_66;
                break;
            default:
                break;

        }
        // Returns 0 for any style other than the four listed.
        return rid;
    }
    public int getDisableShapeRid() {
        // WHITE and LIGHT get the light disabled shape, BLACK and DARK the black variant; any
        // other style leaves 0.
        int rid = 0;
        switch (mThemeStyle) {
            case WHITE:
            case LIGHT:
                rid = R.drawable.pdmc_shape_round_mode_disable;
                break;
            case BLACK:
            case DARK:
                rid = R.drawable.pdmc_shape_round_mode_disable_black;
                break;
            default:
                break;
        }
        return rid;
    }
}
