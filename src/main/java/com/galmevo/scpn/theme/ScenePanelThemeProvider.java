/*
 * Supplies theme-dependent colors and drawables for the scene panel screens as a lazily created
 * singleton, which adds itself to WuThemeManager's custom providers when first built. Most getters
 * switch on the inherited mThemeStyle, mapping DARK and BLACK to one resource and WHITE and LIGHT
 * to another. The ColorStateList getters resolve those ids through ThemeManager. The key corner
 * and center drawables do not change with the theme.
 */
package com.galmevo.scpn.theme;

import android.content.res.ColorStateList;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.scpn.R;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

/**
 * Descriptions : 智能场景面板主题.
 */
public class ScenePanelThemeProvider extends BaseWuThemeProvider {

    /**
     * Volatile, so the double-checked locking in getProvider hands every thread a fully built
     * instance.
     */
    private static volatile ScenePanelThemeProvider sProvider = null;

    private ScenePanelThemeProvider() {

    }

    /**
     * 获取单例，首次创建时注册到主题管理器
     * @return 主题提供者
     */
    public static ScenePanelThemeProvider getProvider() {
        if (sProvider == null) {
            synchronized (ScenePanelThemeProvider.class) {
                // The second check inside the lock stops two racing threads from each creating and
                // registering a provider, so registration happens exactly once, together with
                // creation.
                if (sProvider == null) {
                    sProvider = new ScenePanelThemeProvider();
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }

    /**
     * 获取 t10被遮罩后的颜色Id
     */
    @ColorRes
    public int getT10DisableColorRid() {
        int resId;
        // Any style other than DARK or BLACK, including styles not listed, falls through to the
        // black-tinted resource.
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                resId = R.color.bsvw_color_dis_white40_nor_white_pre_white60;
                break;

            case WHITE:
            case LIGHT:
            default:
                resId = R.color.bsvw_color_dis_black40_nor_black60_pre_black40;
                break;
        }

        return resId;
    }

    /**
     * 获取 t10被遮罩后的颜色
     */
    public ColorStateList getT10DisableColor() {
        // A zero id means no resource, so null is returned instead of resolving it.
        int colorId = getT10DisableColorRid();
        return colorId == 0 ? null : ThemeManager.getColorStateList(colorId);
    }


    /**
     * 获取 t10可用的颜色Id
     */
    public int getT10EnableColorRid() {
        int resId;
        // Here the default branch is separate from WHITE and LIGHT. DARK and BLACK reuse the same
        // resource as the disabled color, WHITE and LIGHT get the black20 set, and any other style
        // gets the white20 set.
        switch (mThemeStyle) {
            case DARK:
            case BLACK:
                resId = R.color.bsvw_color_dis_white40_nor_white_pre_white60;
                break;

            case WHITE:
            case LIGHT:
                resId = R.color.bsvw_color_dis_black20_nor_black40_pre_black20;
                break;
            default:
                resId = R.color.bsvw_color_dis_white20_nor_white_pre_white40;
                break;
        }

        return resId;
    }

    /**
     * 获取 t10 可用颜色
     */
    public ColorStateList getT10EnableColor() {
        int colorId = getT10EnableColorRid();
        return colorId == 0 ? null : ThemeManager.getColorStateList(colorId);
    }

    /**
     * 获取 控制条， 无规则 有名称 背景色
     */
    public int getNoRuleHasNameCtrlBgRid(){
        // Starts at 0, so a style outside the four listed returns 0. Callers must treat 0 as "no
        // drawable".
        int resId = 0;
        switch (mThemeStyle) {
            case BLACK:
            case DARK:
                resId = R.drawable.bsvw_selector_oval_nor_black1a_pre_black0d;
                break;

            case WHITE:
            case LIGHT:
                resId = R.drawable.bsvw_selector_oval_nor_black10_pre_black5;
                break;

            default:
                break;
        }
        return resId;
    }

    /**
     * 获取 控制条 无规则 无名称 背景色
     */
    public int getNoRuleNoNameCtrlBgRid() {
        // Same style mapping and zero default as getNoRuleHasNameCtrlBgRid, but it picks the str1
        // selector variants.
        int resId = 0;
        switch (mThemeStyle) {
            case BLACK:
            case DARK:
                resId = R.drawable.bsvw_selector_oval_nor_tran_pre_black0d_str1_black1a;
                break;

            case WHITE:
            case LIGHT:
                resId = R.drawable.bsvw_selector_oval_nor_tran_pre_black5_str1_black10;
                break;

            default:
                break;
        }
        return resId;
    }

    /**
     * 获取控制条 无规则 无名称文字颜色
     */
    public int getNoRuleNoNameCtrlTextRid() {
        // Returns a resolved color value, not a resource id. Dark styles resolve black_white_99
        // through ThemeManager, light styles use a literal ARGB value, and other styles return 0.
        int color = 0;
        switch (mThemeStyle) {
            case BLACK:
            case DARK:
                color = ThemeManager.getColor(R.color.black_white_99);
                break;

            case WHITE:
            case LIGHT:
                color = 0x26000000;
                break;

            default:
                break;
        }
        return color;
    }
    /**
     * 左上角
     */
    @DrawableRes
    public int getDrawIdTopLeft() {
        // The key corner and center drawables are fixed selectors, the same for every theme style.
        return R.drawable.scpn_cp_selector_ctrl_key_topleft;
    }

    /**
     * 右上角
     */
    @DrawableRes
    public int getDrawIdTopRight() {
        return R.drawable.scpn_cp_selector_ctrl_key_topright;
    }

    /**
     * 左右上角
     */
    @DrawableRes
    public int getDrawIdTopLeftRight() {
        return R.drawable.scpn_cp_selector_ctrl_key_topleftright;
    }

    /**
     * 左下角
     */
    @DrawableRes
    public int getDrawIdBottomLeft() {
        return R.drawable.scpn_cp_selector_ctrl_key_bottomleft;
    }

    /**
     * 左右下角
     */
    @DrawableRes
    public int getDrawIdBottomLeftRight() {
        return R.drawable.scpn_cp_selector_ctrl_key_bottomleftright;
    }

    /**
     * 右下角
     */
    @DrawableRes
    public int getDrawIdBottomRight() {
        return R.drawable.scpn_cp_selector_ctrl_key_bottomright;
    }

    /**
     * 中间
     */
    @DrawableRes
    public int getDrawIdCenter() {
        return R.drawable.scpn_cp_selector_ctrl_key_center;
    }
}
