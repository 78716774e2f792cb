/*
 * Keeps the app-wide theme style as a lazily created singleton. At first access it reads the saved
 * style, or falls back to the system night mode, and builds default resource, widget and page
 * providers. changeTheme accepts only styles in the supported list, saves the choice and pushes it
 * to every registered provider. updateTheme(Context) turns the style, optionally remapped by an
 * interceptor, into a style resource, applies it and caches the context's Theme. getThemeResId,
 * getColor and getDrawable read from that cached Theme, so they return their defaults until
 * updateTheme has run.
 */
package com.galmevo.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.support.annotation.StyleableRes;

import com.galmevo.theme.custom.PageThemeProvider;
import com.galmevo.theme.custom.ResourceThemeProvider;
import com.galmevo.theme.custom.WidgetThemeProvider;
import com.galmevo.theme.custom.WuThemeInterceptor;
import com.galmevo.theme.custom.WuThemeProvider;
import com.galmevo.theme.custom.impl.PageThemeImplProvider;
import com.galmevo.theme.custom.impl.ResourceThemeImplProvider;
import com.galmevo.theme.custom.impl.WidgetThemeImplProvider;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class WuThemeManager {
    /**
     * Volatile so the double-checked read in getManager sees a fully built instance from any
     * thread.
     */
    private static volatile WuThemeManager sManager;

    /**
     * Optional remapping used only when updateTheme picks a style resource; mWuTheme, the saved
     * setting and the providers keep the unmapped style.
     */
    private WuThemeInterceptor mThemeInterceptor;

    // 主题的提供者集合
    private List<WuThemeProvider> mThemeProviders = new LinkedList<>();
    // 当前主题
    private WuThemeStyle mWuTheme = WuThemeStyle.WHITE;
    // 支持的主题列表
    private List<WuThemeStyle> mSupportThemes = new ArrayList<>();

    // 当前创建资源的主题theme
    private Resources.Theme mResTheme = null;
    // 备份ResTheme
    private Resources.Theme mBakResTheme = null;

    // 资源提供者
    private ResourceThemeProvider mResourceProvider;
    // 微件提供者
    private WidgetThemeProvider mWidgetProvider;
    // 页面提供者
    private PageThemeProvider mPageProvider;

    /**
     * Each default provider gets the starting style and is registered in the order resource,
     * widget, page, which is the order notifyThemeChanged visits them.
     */
    private WuThemeManager() {
        // The supported list starts with WHITE alone, so changeTheme rejects every other style
        // until addSupportThemes replaces the list.
        mSupportThemes.add(WuThemeStyle.WHITE);
        WuThemeStyle[] values = WuThemeStyle.values();
        // 主题风格
        int appThemeIndex = ShareData.sUserConfigHelper.getAppTheme();
        // 查找默认值
        if (appThemeIndex < 0) {
            // 这里查找系统默认的模式
            if (isDarkMode()) mWuTheme = WuThemeStyle.BLACK; // 深色系统主题，默认为 深色
            else mWuTheme = WuThemeStyle.WHITE; // 浅色或未处理系统主题，默认为 浅色
        } else if(appThemeIndex < values.length) {
            // The saved value is the ordinal written by changeTheme. With the four current styles,
            // 2 gives LIGHT, a negative value uses the system night mode, and 4 or more keeps the
            // WHITE field default. Reordering the enum changes what saved values mean.
            mWuTheme = values[appThemeIndex];
        }

        // 资源提供者
        mResourceProvider = new ResourceThemeImplProvider(mWuTheme);
        // 添加到集合
        mThemeProviders.add(mResourceProvider);

        // 微件提供者
        mWidgetProvider = new WidgetThemeImplProvider(mWuTheme);
        // 添加到集合
        mThemeProviders.add(mWidgetProvider);

        // 页面提供者
        mPageProvider = new PageThemeImplProvider(mWuTheme);
        // 添加到集合
        mThemeProviders.add(mPageProvider);
    }

    /**
     * The unlocked check skips synchronizing once the instance exists; the second check under the
     * lock stops two racing threads from each building one.
     */
    public static WuThemeManager getManager() {
        if (sManager == null) {
            synchronized (WuThemeManager.class) {
                if (sManager == null) {
                    sManager = new WuThemeManager();
                }
            }
        }
        return sManager;
    }

    /**
     * 是否展示新UI界面
     * @return true 展示
     */
    public boolean isShowNewUI() {
        // True only for LIGHT and DARK, the two styles besides WHITE and BLACK.
        return mWuTheme != WuThemeStyle.BLACK && mWuTheme != WuThemeStyle.WHITE;
    }

    /**
     * 添加支持的主题
     * @param themes 支持的新主题集合
     */
    public void addSupportThemes(@NonNull WuThemeStyle... themes) {
        // An empty array leaves the current list untouched instead of clearing it.
        if (themes.length <= 0) {
            return;
        }
        // The list is replaced, not extended; duplicates in the argument are kept.
        mSupportThemes.clear();
        mSupportThemes.addAll(Arrays.asList(themes));

        // 如果当前的主题已经不在合法主题列表中，使用新的合法主题的第一个
        if (!mSupportThemes.contains(mWuTheme)) {
            // Example: current BLACK with new list [LIGHT, DARK] gives LIGHT. Only the three
            // provider slots are told here; custom providers and the saved setting keep the
            // previous style.
            mWuTheme = mSupportThemes.get(0);
            // 通知所有的provider更新
            mResourceProvider.updateTheme(mWuTheme);
            mWidgetProvider.updateTheme(mWuTheme);
            mPageProvider.updateTheme(mWuTheme);
        }
    }

    /**
     * 获取支持的主题集合
     */
    public List<WuThemeStyle> getSupportThemes() {
        // A copy, so callers cannot change the supported list through the result.
        return new ArrayList<>(mSupportThemes);
    }

    /**
     * 切换主题，通过合法性检查处理成功会通知所有注册的{@link WuThemeProvider}
     * 处理更新操作
     * @param theme 新主题
     */
    public boolean changeTheme(WuThemeStyle theme) {
        if (mSupportThemes.contains(theme)) {
            // The style is saved and broadcast, but context themes change only when
            // updateTheme(Context) is called next.
            mWuTheme = theme;
            // 主题风格
            ShareData.sUserConfigHelper.setAppTheme(theme.ordinal());
            // 通知主题更新
            notifyThemeChanged(theme);
            return true;
        }
        return false;
    }

    /**
     * 处理更新主题
     * @param context context
     */
    public void updateTheme(@NonNull Context context) {
        // 缓存一份 WuTheme 的theme
        mResTheme = context.getTheme();

        // 获取当前最终的 WuThemeStyle， 如果有拦截器使用拦截器转换一下
        WuThemeStyle currStyle = mWuTheme;
        if (mThemeInterceptor != null) currStyle = mThemeInterceptor.interceptTheme(mWuTheme);

        int resourceId = getAppThemeRid(currStyle);
        context.setTheme(resourceId);

        // 再设置一下 application 的theme
        Context appContext = context.getApplicationContext();
        // The application context gets the same style resource; a null application context is
        // skipped.
        if (appContext != null) appContext.setTheme(resourceId);
    }

    /**
     * 设置主题拦截器
     * @param interceptor 主题拦截器，null 表示取消拦截
     */
    public void setThemeInterceptor(@Nullable WuThemeInterceptor interceptor) {
        Log.Tools.d("set current theme interceptor = %s.", interceptor);
        mThemeInterceptor = interceptor;

        // The first interceptor installed backs up the cached Theme; swapping one interceptor for
        // another keeps that backup, and clearing restores it. No context is re-themed here.
        if (interceptor != null && mBakResTheme == null) {
            mBakResTheme = mResTheme;
        } else if (interceptor == null && mBakResTheme != null) {
            mResTheme = mBakResTheme;
            mBakResTheme = null;
        }
    }

    /**
     * 获取当前主题中的资源id
     * @param attrId @styleable attr id
     * @param defaultId 默认值
     * @return 最终的资源id
     */
    public int getThemeResId(@StyleableRes int attrId, int defaultId) {
        // Before updateTheme has cached a Theme, every lookup returns the caller's default.
        if (mResTheme == null) return defaultId;
        // attrId is an index into the CustomTheme styleable array; the array must be recycled
        // after reading.
        TypedArray array = mResTheme.obtainStyledAttributes(R.styleable.CustomTheme);
        int resId = array.getResourceId(attrId, defaultId);
        array.recycle();
        return resId;
    }

    /**
     * 从当前的主题中获取颜色
     * 1. 获取当前主题中的颜色 id， 如果 color id 不存在，返回传入的默认 color
     * 2. 通过 color id 从 resource 获取颜色值
     * @param attrId 主题的某个属性
     * @param defaultColor 默认颜色
     * @return 最终的颜色值
     */
    @ColorInt
    public int getColor(@StyleableRes int attrId, @ColorInt int defaultColor) {
        if (ShareData.sAppContext == null) {
            return defaultColor;
        }
        // 0 is never a valid resource id, so it marks a missing attribute.
        int colorId = getThemeResId(attrId, 0);
        if (colorId == 0) return defaultColor;
        // The id comes from the cached Theme, but the color is resolved through the application
        // context's Resources.
        return ShareData.sAppContext.getResources().getColor(colorId);
    }

    /**
     * 从当前主题中获取一个资源的 Drawable
     * 1. 获取 attr id 对应的 resource id， 如果没有这个 resource id， 返回 null
     * 2. 通过 resource id 从 resource 中获取对应的 drawable
     * @param attrId 主题属性
     * @return 主题获取的资源
     */
    @Nullable
    public Drawable getDrawable(@StyleableRes int attrId) {
        if (ShareData.sAppContext == null) {
            return null;
        }
        int drawId = getThemeResId(attrId, 0);
        if (drawId == 0) return null;
        return ShareData.sAppContext.getResources().getDrawable(drawId);
    }

    /**
     * 获取当前主题类型
     */
    public WuThemeStyle getWuTheme() {
        return mWuTheme;
    }

    /**
     * 设置资源提供者
     * @param provider 主题资源提供者
     */
    public void setResourceProvider(@NonNull ResourceThemeProvider provider) {
        // The old provider leaves the broadcast list and the new one is appended last, shifting
        // notification order. The new provider keeps the style it was built with until the next
        // changeTheme.
        if (mResourceProvider != null) mThemeProviders.remove(mResourceProvider);

        mResourceProvider = provider;
        mThemeProviders.add(mResourceProvider);
    }
    @NonNull
    public ResourceThemeProvider getResourceProvider() {
        return mResourceProvider;
    }

    /**
     * 设置通用微件提供者
     * @param provider 通用微件提供者
     */
    public void setWidgetProvider(@NonNull WidgetThemeProvider provider) {
        if (mWidgetProvider != null) mThemeProviders.remove(mWidgetProvider);

        mWidgetProvider = provider;
        mThemeProviders.add(mWidgetProvider);
    }
    @NonNull
    public WidgetThemeProvider getWidgetProvider() {
        return mWidgetProvider;
    }

    /**
     * 设置页面提供者
     * @param provider 主题页面提供者
     */
    public void setPageProvider(@NonNull PageThemeProvider provider) {
        if (mPageProvider != null) mThemeProviders.remove(mPageProvider);

        mPageProvider = provider;
        mThemeProviders.add(mPageProvider);
    }
    @NonNull
    public PageThemeProvider getPageProvider() {
        return mPageProvider;
    }

    /**
     * 添加 provider
     */
    public boolean addCustomThemeProvider(@NonNull WuThemeProvider provider) {
        // A provider already present by equals is rejected with false; an accepted one hears only
        // later changeTheme calls.
        if (!mThemeProviders.contains(provider)) {
            mThemeProviders.add(provider);
            return true;
        }
        return false;
    }

    /**
     * 根据 {@link WuThemeStyle} 获取具体的theme资源
     * @param style theme
     * @return 具体 theme 对应的 resource id
     */
    @StyleRes
    private int getAppThemeRid(WuThemeStyle style) {
        int resourceId;
        switch (style) {
            case BLACK:
                resourceId = R.style.fmwk_app_theme_black;
                break;
            case LIGHT:
                resourceId = R.style.fmwk_app_theme_light;
                break;
            case DARK:
                resourceId = R.style.fmwk_app_theme_dark;
                break;
            case WHITE:
            default:
                resourceId = R.style.fmwk_app_theme_white;
                break;
        }
        return resourceId;
    }

    /**
     * 是否为深色模式
     * @return true 深色
     */
    private boolean isDarkMode() {
        if (ShareData.sAppContext == null) return false;
        Resources resources = ShareData.sAppContext.getResources();
        if (resources == null) return false;
        Configuration config = resources.getConfiguration();
        if (config == null) return false;
        // Only the night bits of uiMode are compared; a missing context, Resources or
        // Configuration counts as not dark.
        return (config.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 通知所有的提供者主题改变了
     */
    private void notifyThemeChanged(WuThemeStyle theme) {
        // Providers are visited in list order; changing the list from inside updateTheme can make
        // the LinkedList iterator throw ConcurrentModificationException.
        for (WuThemeProvider provider : mThemeProviders) {
            provider.updateTheme(theme);
        }
    }
}
