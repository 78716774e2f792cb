package com.galmevo.theme;

/**
 * Ordinals are saved as the user's choice, so only append new values at the end.
 */
public enum WuThemeStyle {
    WHITE,   // 白色风格
    BLACK,   // 黑色风格
    LIGHT,   // 浅色风格
    DARK     // 深色风格
}
