/*
 * Supplies linkage page fragments, page generators and theme-dependent drawables and colors from
 * one lazily created instance that registers itself with WuThemeManager when first built. Each
 * getter switches on the inherited mThemeStyle: for page layout DARK and LIGHT go together against
 * WHITE and BLACK, while for drawables and colors DARK pairs with BLACK and WHITE with LIGHT. A
 * style outside these four falls back to the device-list fragment and a shown title, or to null, 0
 * or -1 from the other getters.
 */
package com.galmevo.lnkg.theme;

import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.DefaultLnkgPageGenerator;
import com.galmevo.lnkg.HomeLnkgPageGenerator;
import com.galmevo.lnkg.R;
import com.galmevo.lnkg.api.LnkgPageGenerator;
import com.galmevo.lnkg.ui.CmtyLnkgDevListFragment;
import com.galmevo.lnkg.ui.home.CmtyLnkgHomePageFragment;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class LnkgThemeProvider extends BaseWuThemeProvider {

    /**
     * Volatile so a thread that sees it non-null also sees a fully constructed provider in the
     * double-checked lookup below.
     */
    private static volatile LnkgThemeProvider sProvider;

    private LnkgThemeProvider() {

    }

    /**
     * The second null test inside the lock makes creation and registration with WuThemeManager
     * happen once even when several threads call this at the same time.
     */
    public static LnkgThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (LnkgThemeProvider.class) {
                if (sProvider == null) {
                    sProvider = new LnkgThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    public Class<? extends BaseFragment> getDevListClass() {
        Class<? extends BaseFragment> cls = null;
        // DARK and LIGHT open the home-page fragment; WHITE, BLACK and any other style open the
        // device-list fragment.
        switch (mThemeStyle) {
            case DARK:
            case LIGHT:
                cls = CmtyLnkgHomePageFragment.class;
                break;
            case WHITE:
            case BLACK:
            default:
                cls = CmtyLnkgDevListFragment.class;
                break;
        }

        return cls;
    }

    public LnkgPageGenerator getLnkgPageGenerator() {
        LnkgPageGenerator generator = null;
        // Returns null for a style outside the four listed, so callers then get no generator.
        switch (mThemeStyle) {
            case DARK:
            case LIGHT:
                generator = HomeLnkgPageGenerator.newInstance();
                break;
            case WHITE:
            case BLACK:
                generator = DefaultLnkgPageGenerator.newInstance();
                break;
            default:
                break;
        }

        return generator;
    }

    public boolean getDevListShowTitile() {
        boolean showTitle = false;
        // The title is hidden only for DARK and LIGHT and shown for every other style.
        switch (mThemeStyle) {
            case DARK:
            case LIGHT:
                break;
            case BLACK:
            case WHITE:
                showTitle = true;
                break;
            default:
                showTitle = true;
                break;
        }

        return showTitle;
    }

    public @DrawableRes int getTryShapeRid() {
        int rid = 0;
        // Returns 0, which is never a valid Android resource id, for an unmatched style.
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                rid = R.drawable.lnkg_shape_lnkg_rule_try_black;
                break;
            case WHITE:
            case LIGHT:
                rid = R.drawable.lnkg_shape_lnkg_rule_try;
                break;
            default:
                break;
        }

        return rid;
    }

    public @DrawableRes int getTypeGridTextColor() {
        int rid = 0;
        // Resolves the color through ThemeManager.getColor: gray for DARK and BLACK, white for
        // WHITE and LIGHT, 0 otherwise.
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                rid = ThemeManager.getColor(R.color.comm_gray);
                break;
            case WHITE:
            case LIGHT:
                rid = ThemeManager.getColor(R.color.comm_white);
                break;
            default:
                break;
        }

        return rid;
    }

    public @DrawableRes int getLnkgModuleShapeRid() {
        int rid = 0;
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                rid = R.drawable.lnkg_shape_rect_module_item_black;
                break;
            case WHITE:
            case LIGHT:
                rid = R.drawable.lnkg_shape_rect_module_item;
                break;
            default:
                break;
        }

        return rid;
    }

    public @DrawableRes int getLnkgModuleDisableShapeRid() {
        int rid = 0;
        // Disabled counterpart of getLnkgModuleShapeRid, with the same style pairing and 0
        // fallback.
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                rid = R.drawable.lnkg_shape_rect_module_item_disable_black;
                break;
            case WHITE:
            case LIGHT:
                rid = R.drawable.lnkg_shape_rect_module_item_disable;
                break;
            default:
                break;
        }

        return rid;
    }

    public @ColorInt int getLnkgModuleDisThenBgColor() {
        // Starts at -1, which as an ARGB int is opaque white, unlike the 0 fallback of the other
        // color getters.
        int color = -1;
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                color = ThemeManager.getColor(R.color.color_dark_text_set);
                break;
            case WHITE:
            case LIGHT:
                color = ThemeManager.getColor(R.color.color_light_bg_offline);
                break;
            default:
                break;
        }

        return color;
    }

    /**
     * Returns 0 for every style.
     */
    public @DrawableRes int getLnkgChildNoRid() {
        return 0;
    }

    public @DrawableRes int getLnkgGroupNoRid() {
        return 0;
    }

    public @ColorInt int getLnkgCustomShadowColor(boolean isTimer) {
        int color = 0;
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                color = ThemeManager.getColor(R.color.comm_black_60);
                break;
            case WHITE:
            case LIGHT:
                // isTimer only matters for WHITE and LIGHT; DARK and BLACK share one shadow color.
                if (isTimer) {
                    color = ThemeManager.getColor(R.color.lnkg_rule_timer_shadow);
                } else {
                    color = ThemeManager.getColor(R.color.lnkg_rule_custom_shadow);
                }
                break;
            default:
                break;
        }

        return color;
    }

    public @ColorInt int getLnkgModuleItemShadowColor(int baseColor) {
        int color = 0;
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                color = ThemeManager.getColor(R.color.comm_black_40);
                break;
            case WHITE:
            case LIGHT:
                // Keeps the base RGB at alpha 51 of 255, about 20 percent opacity; e.g. baseColor
                // 0xFF3366CC gives 0x333366CC.
                color = Color.argb(51, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor));
                break;
            default:
                break;
        }

        return color;
    }
}
