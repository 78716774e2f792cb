/*
 * Callback the manager uses to push each new theme style.
 */
package com.galmevo.theme.custom;

import com.galmevo.theme.WuThemeStyle;

/**
 * 自定义主题的提供
 */
public interface WuThemeProvider {
    void updateTheme(WuThemeStyle style);
}
