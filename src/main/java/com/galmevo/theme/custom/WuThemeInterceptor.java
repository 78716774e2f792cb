package com.galmevo.theme.custom;

import android.support.annotation.NonNull;

import com.galmevo.theme.WuThemeStyle;

/**
 * 自定义主题拦截器
 */
public interface WuThemeInterceptor {
    /**
     * 主题拦截处理
     * @param styleIn 当前styleIn
     * @return 拦截处理之后的styleOut
     */
    @NonNull
    WuThemeStyle interceptTheme(@NonNull WuThemeStyle styleIn);
}
