package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;

/**
 * 设备清除拦截器, 设备被清除时清理模块自己的数据
 */
public interface DevCleanInterceptor {
    /**
     * 拦截器类型, 同一类型只注册一个
     */
    @NonNull
    String type();

    /**
     * 清理该设备的数据
     * @param dev 被清除的设备
     * @return true: 有数据被清理
     */
    boolean cleanupDev(@NonNull DevInterface dev);
}
