/*
 * Lazily creates one shared provider and registers it with the global theme manager the first time
 * it is created. It then maps the inherited theme style to the drawable resource used as a
 * background.
 */
package com.galmevo.bolt.theme;

import com.galmevo.bolt.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class BoltThemeProvider extends BaseWuThemeProvider {
    private static volatile BoltThemeProvider sProvider;
    private BoltThemeProvider() {}

    /**
     * Double-checked locking on the volatile field means only one instance is created and it is
     * registered once, even when several threads call this together.
     */
    public static BoltThemeProvider getProvider(){
        if (sProvider == null) {
            synchronized (BoltThemeProvider.class) {
                if(sProvider == null){
                    sProvider = new BoltThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    public int getRemoterBgRid() {
        // Stays 0 for any style other than the four listed, so callers get no resource id in that
        // case.
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.bsvw_selector_btn_main;
                break;
            case BLACK:
            case DARK:
                resId = R.drawable.bsvw_selector_item_recyview_black;
                break;

        }
        return resId;
    }
}
