/*
 * Abstract provider for page theming: subclasses return the main page class, and the inherited
 * mThemeStyle follows the styles the manager broadcasts.
 */
package com.galmevo.theme.custom;

import android.support.annotation.NonNull;

import com.galmevo.theme.WuThemeStyle;

/**
 * 页面提供者
 */
public abstract class PageThemeProvider extends BaseWuThemeProvider {

    public PageThemeProvider(WuThemeStyle style) {
        super(style);
    }

    /* -------------------------------------- ------ ----------------------------------------- */
    /* -------------------------------------- 页面设置 ----------------------------------------- */
    /* -------------------------------------- ------ ----------------------------------------- */

    /**
     * 获取主页面
     * @return 主页面
     */
    @NonNull
    public abstract Class<?> getMainDevPage();
}
