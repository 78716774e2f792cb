/*
 * Static shortcuts for reading resources and setting backgrounds, all resolved through the
 * application context in ShareData.sAppContext. Each getter therefore sees the app's current
 * configuration and theme rather than those of any activity. Every call needs that context to be
 * set before use.
 */
package com.galmevo.base.ui.theme;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.BoolRes;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;
import android.support.annotation.StyleRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.view.View;
import android.widget.TextView;

import com.galmevo.wukit.ShareData;

/**
 * 资源获取入口: 从应用上下文读取当前语言与主题下的资源
 */
public final class ThemeManager {

    private ThemeManager() {
    }

    @NonNull
    public static Resources getResources() {
        // Every Resources-based getter in this class goes through here.
        return ShareData.sAppContext.getResources();
    }

    @NonNull
    public static String getString(@StringRes int resId) {
        return getResources().getString(resId);
    }

    @NonNull
    public static String getString(@StringRes int resId, Object... formatArgs) {
        // formatArgs fill the string's format specifiers, as String.format does.
        return getResources().getString(resId, formatArgs);
    }

    @NonNull
    public static String getQuantityString(@PluralsRes int resId, int quantity) {
        // The plural form is chosen from quantity by the current locale's rules; the count itself
        // is not inserted into the text.
        return getResources().getQuantityString(resId, quantity);
    }

    @NonNull
    public static String[] getStringArray(@ArrayRes int resId) {
        return getResources().getStringArray(resId);
    }

    @NonNull
    public static int[] getIntArray(@ArrayRes int resId) {
        return getResources().getIntArray(resId);
    }

    public static boolean getBoolean(@BoolRes int resId) {
        return getResources().getBoolean(resId);
    }

    @ColorInt
    public static int getColor(@ColorRes int resId) {
        return ContextCompat.getColor(ShareData.sAppContext, resId);
    }

    public static ColorStateList getColorStateList(@ColorRes int resId) {
        return ContextCompat.getColorStateList(ShareData.sAppContext, resId);
    }

    /** 尺寸, 单位为像素 */
    public static int getDimens(@DimenRes int resId) {
        // Converts the size to whole pixels, with any nonzero size kept at least 1 px.
        return getResources().getDimensionPixelSize(resId);
    }

    /** 使用应用当前主题解析的图片 */
    public static Drawable getDrawable(@DrawableRes int resId) {
        return ContextCompat.getDrawable(ShareData.sAppContext, resId);
    }

    /**
     * @param theme 解析主题属性用的主题, 为空时使用应用当前主题
     */
    public static Drawable getDrawable(@DrawableRes int resId, @Nullable Resources.Theme theme) {
        // A null theme falls back to the application's theme.
        return ResourcesCompat.getDrawable(getResources(), resId,
                theme != null ? theme : ShareData.sAppContext.getTheme());
    }

    public static void setBackground(@NonNull View view, @Nullable Drawable background) {
        // A null background removes the view's current background.
        ViewCompat.setBackground(view, background);
    }

    public static void setBackground(@NonNull View view, @DrawableRes int resId) {
        // Resource id 0 clears the background instead of loading a drawable.
        setBackground(view, resId == 0 ? null : getDrawable(resId));
    }

    public static void setTextAppearance(@NonNull TextView textView, @StyleRes int resId) {
        TextViewCompat.setTextAppearance(textView, resId);
    }
}
