/*
 * Supplies drawable resource ids for lock screens that depend on the current theme style. A lazily
 * created singleton registers itself with the theme manager when first created. Each getter
 * switches on the mThemeStyle it inherits.
 */
package com.galmevo.hmlock.theme;

import android.support.annotation.DrawableRes;

import com.galmevo.hmlock.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class HmLockThemeProvider extends BaseWuThemeProvider {
    private HmLockThemeProvider() {
    }

    // #begin 实现单例
    private static volatile HmLockThemeProvider sProvider;

    public static HmLockThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (HmLockThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new HmLockThemeProvider();
                    // Registration happens inside the lock, together with creation, so the
                    // provider is added only once.
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }
    // #end

    @DrawableRes
    public int getUserItemBgRid() {
        // Dark and black styles get the black selector, and white and light share the plain one;
        // any other style returns 0, the id for no resource.
        int rid = 0;
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                rid = R.drawable.hmck_selector_user_list_item_black;
                break;
            case WHITE:
                rid = R.drawable.hmck_selector_user_list_item;
                break;
            case LIGHT:
                rid = R.drawable.hmck_selector_user_list_item;
            default:
                break;
        }
        return rid;
    }

    @DrawableRes
    public int getTempPwdBtnBgRid() {
        // Same style split as the user item background, with a round button selector for each
        // group.
        int rid = 0;
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                rid = R.drawable.hmck_selector_round_black_press_gray;
                break;
            case WHITE:
                rid = R.drawable.bsvw_selector_round_white_press_gray;
                break;
            case LIGHT:
                rid = R.drawable.bsvw_selector_round_white_press_gray;
            default:
                break;
        }
        return rid;
    }
}
