/*
 * Holds the style a provider acts on: given at construction or read from the manager's current
 * style, then replaced on each updateTheme call.
 */
package com.galmevo.theme.custom;

import com.galmevo.theme.WuThemeManager;
import com.galmevo.theme.WuThemeStyle;

public abstract class BaseWuThemeProvider implements WuThemeProvider {
    // 当前主题的风格
    protected WuThemeStyle mThemeStyle;

    public BaseWuThemeProvider() {
        // 获取当前默认的风格
        mThemeStyle = WuThemeManager.getManager().getWuTheme();
    }

    public BaseWuThemeProvider(WuThemeStyle style) {
        mThemeStyle = style;
    }

    @Override
    public void updateTheme(WuThemeStyle style) {
        mThemeStyle = style;
    }
}
