/*
 * Maps the current theme style, held in the inherited mThemeStyle field, onto community UI
 * choices: which fragment class shows the device list and the labels, whether titles are shown,
 * and which drawable, color or color-state resources to use. getProvider lazily creates a single
 * instance and, at that moment, passes it to WuThemeManager's addCustomThemeProvider. Every getter
 * reads the style at call time, so results follow theme changes without caching. Resource getters
 * pair LIGHT with WHITE and DARK with BLACK, while fragment and title getters pair DARK with LIGHT
 * and BLACK with WHITE. A style matching no case leaves the getter's starting value.
 */
package com.galmevo.community.theme;

import android.content.res.ColorStateList;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.community.R;
import com.galmevo.community.ui.CmtyDevListFragment;
import com.galmevo.community.ui.CmtyLabelFragment;
import com.galmevo.community.ui.home.CmtyHomePageFragment;
import com.galmevo.community.ui.label.CmtyLabel60MainFragment;
import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.custom.BaseWuThemeProvider;

public class CmntyThemeProvider extends BaseWuThemeProvider {
    /**
     * Positions for getDevTagBg, which tests only LEFT and RIGHT, so CENTER and any other int get
     * the center drawable.
     */
    public static final int POS_DEV_TAG_LEFT = 0;
    public static final int POS_DEV_TAG_CENTER = 1;
    public static final int POS_DEV_TAG_RIGHT = 2;

    /**
     * volatile so a thread that sees a non-null value in the unlocked check of getProvider also
     * sees the fully constructed instance.
     */
    private static volatile CmntyThemeProvider sProvider;

    /**
     * Private so getProvider is the only way to get an instance.
     */
    private CmntyThemeProvider() {
    }

    public static CmntyThemeProvider getProvider() {
        if (null == sProvider) {
            synchronized (CmntyThemeProvider.class) {
                // Checked again under the lock because two threads can both pass the outer check;
                // without it a second instance would be built and registered.
                if(null ==sProvider){
                    sProvider = new CmntyThemeProvider();
                    // Registration sits inside the lock with creation, so the manager receives the
                    // shared instance exactly once.
                    WuThemeManager.getManager().addCustomThemeProvider(sProvider);
                }
            }
        }
        return sProvider;
    }


    /**
     * 获取设备列表界面
     */
    public Class<? extends BaseFragment> getDevListClass(){
        // DARK or LIGHT yields CmtyHomePageFragment; BLACK, WHITE and any unmatched style keep
        // CmtyDevListFragment.
        Class clazz = CmtyDevListFragment.class;
        switch (mThemeStyle){
            case DARK:
            case LIGHT:
                clazz = CmtyHomePageFragment.class;
                break;
            case BLACK:
            case WHITE:
                clazz = CmtyDevListFragment.class;
                break;
        }

        return clazz;
    }

    public Class<? extends BaseFragment> getDevLabelClass(){
        // DARK or LIGHT swap in CmtyLabel60MainFragment; every other style keeps
        // CmtyLabelFragment.
        Class clazz = CmtyLabelFragment.class;
        switch (mThemeStyle){
            case DARK:
            case LIGHT:
                clazz = CmtyLabel60MainFragment.class;
                break;
            case BLACK:
            case WHITE:
                clazz = CmtyLabelFragment.class;
                break;
        }

        return clazz;
    }

    /**
     * 是否显示标签标题
     */
    public boolean isShowLabelTitle(){
        // Returns false exactly for the styles where getDevLabelClass returns
        // CmtyLabel60MainFragment, so both switches must change together when a style is added.
        boolean result = true;
        switch (mThemeStyle){
            case DARK:
            case LIGHT:
                result = false;
                break;
            case BLACK:
            case WHITE:
                result = true;
                break;
        }

        return result;
    }

    /**
     * 是否显示设备列表标题
     */
    public boolean getDevListShowTitile(){
        // Mirrors getDevListClass: false exactly where that method returns CmtyHomePageFragment.
        boolean showTitile = true;
        switch (mThemeStyle){
            case LIGHT:
            case DARK:
                showTitile = false;
                break;
            case WHITE:
            case BLACK:
                showTitile = true;
                break;

        }

        return showTitile;

    }

    /**
     * 获取标签背景
     *
     * @param pos 标签位置
     */
    public @DrawableRes
    int getDevTagBg(int pos) {
        // Stays 0, which is not a valid resource id, when the style matches no case.
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                // Example: pos 1 and pos 7 both reach the else branch and get the center selector;
                // only 0 and 2 pick the end pieces.
                if(pos == POS_DEV_TAG_LEFT){
                    resId = R.drawable.cmty_selector_dev_tag_left;
                } else if(pos == POS_DEV_TAG_RIGHT){
                    resId = R.drawable.cmty_selector_dev_tag_right;
                } else {
                    resId = R.drawable.cmty_selector_dev_tag_center;
                }
                break;

            case DARK:
            case BLACK:
                // Same position rule as above, using the black variants.
                if(pos == POS_DEV_TAG_LEFT){
                    resId = R.drawable.cmty_selector_dev_tag_left_black;
                } else if(pos == POS_DEV_TAG_RIGHT){
                    resId = R.drawable.cmty_selector_dev_tag_right_black;
                } else {
                    resId = R.drawable.cmty_selector_dev_tag_center_black;
                }
                break;

        }

        return resId;
    }

    /**
     *  获取第一个标签的背景
     */
    public @DrawableRes int getTagOneBg(){
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_shape_dev_type;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_shape_dev_type_dark;
                break;
        }

        return resId;
    }

    /**
     *  获取标签文本颜色
     */
    public @Nullable ColorStateList getDevTagTextColor(){
        // Resolves the color resource through ThemeManager at call time instead of returning an
        // id; stays null for an unmatched style, hence @Nullable.
        ColorStateList resId = null;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = ThemeManager.getColorStateList(R.color.cmty_selector_dev_tag_txt);
                break;
            case DARK:
            case BLACK:
                resId = ThemeManager.getColorStateList(R.color.cmty_selector_dev_tag_txt_black);
                break;
        }

        return resId;
    }

    public @DrawableRes int getSceneItemSelector(){
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.bsvw_selector_item_recyview_white;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_selector_scene_black_item;
                break;
        }

        return resId;
    }

    /**
     *   获取场景条目颜色
     */
    public int getSceneItemColor(){
        // Holds an R.color resource id, not a resolved ARGB value, so callers still have to look
        // the color up.
        int color = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                color = R.color.comm_white;
                break;
            case DARK:
            case BLACK:
                color = R.color.black_theme_0D;
                break;
        }

        return color;
    }

    /**
     * 获取标签短背景资源id
     *
     * @return          资源id
     */
    public int getLabelShortSelectorBg() {
        // Not annotated @DrawableRes, yet both branches return drawable ids.
        int resId = 0;
        switch (mThemeStyle) {
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_selector_label_button_bg;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_selector_label_button_bg_black;
                break;
        }

        return resId;
    }


    /**
     *   获取首页标签栏分隔线背景
     */
    public @DrawableRes int getHomeTabDividerBg(){
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_home_tab_divider_vertical;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_home_tab_divider_vertical_dark;
                break;
        }

        return resId;
    }

    /**
     *     获取首页在线背景
     */
    public @DrawableRes int getHomeOnlineBg(){
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_shape_home_dev_online_light;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_shape_home_dev_online_dark;
                break;
        }

        return resId;
    }

    /**
     *    获取离线背景
     */
    public @DrawableRes int getHomeOfflineBg(){
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_shape_home_dev_online_light;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_shape_home_dev_offline_dark;
                break;
        }

        return resId;
    }

    /**
     *     获取阴影颜色
     */
    public int getHomeShadowColor(){
        // A color resource id, like getSceneItemColor; DARK and BLACK share shadow_home_dark with
        // getMenuShadowColor.
        int colorId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                colorId = R.color.shadow_home_light;
                break;
            case DARK:
            case BLACK:
                colorId = R.color.shadow_home_dark;
                break;
        }

        return colorId;
    }

    /**
     *     获取菜单阴影颜色
     */
    public int getMenuShadowColor(){
        int colorId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                colorId = R.color.comm_main_40;
                break;
            case DARK:
            case BLACK:
                colorId = R.color.shadow_home_dark;
                break;
        }

        return colorId;
    }

    /**
     * @Description 获取场景默认背景
     */
    public @DrawableRes int getHomeSceneDefaultBg(){
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_selector_scene_defualt_light;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_selector_scene_defualt_dark;
                break;
        }

        return resId;
    }

    /**
     * @Description 获取网关背景
     */
    public @DrawableRes int getHomeGateWayBottomBg(){
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_shape_home_gateway_bottom;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_shape_home_gateway_bottom_dark;
                break;
        }

        return resId;
    }

    public @DrawableRes int getHomeNoAddBg(){
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_shape_home_unadd;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_shape_home_unadd_dark;
                break;
        }

        return resId;
    }

    public @DrawableRes int getHomeSceneAddBg(){
        // The dark branch reuses the same drawable as getHomeNoAddBg.
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.drawable.cmty_shape_oval_scene_add;
                break;
            case DARK:
            case BLACK:
                resId = R.drawable.cmty_shape_home_unadd_dark;
                break;
        }

        return resId;
    }

    /**
     * @Description 获取标签阴影颜色
     */
    public int getLabelLightShadowColor(){
        // Dark styles get shadow_main_dark even though the name says light; the value is a color
        // resource id.
        int resId = 0;
        switch (mThemeStyle){
            case LIGHT:
            case WHITE:
                resId = R.color.cmty_home_label_normal_light_shadow;
                break;
            case DARK:
            case BLACK:
                resId = R.color.shadow_main_dark;
                break;
        }

        return resId;
    }

}
