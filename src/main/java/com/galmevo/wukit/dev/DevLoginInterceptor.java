package com.galmevo.wukit.dev;

import android.support.annotation.NonNull;

import com.galmevo.wukit.data.DevInfoInterface;

/**
 * Interceptors are identified by type(). A reason of 0 means the login succeeded.
 */
public interface DevLoginInterceptor {
    /**
     * 返回本设备拦截器拦截的设备类型.
     * @return 该拦截器拦截的设备类型
     */
    @NonNull
    String type();

    /**
     * 是否拦截该设备
     * @param reason 登陆失败类型, 0表示登陆成功
     * @param info   登陆的设备对象
     * @return true表示拦截该设备, false表示SDK自行处理
     */
    boolean interceptDevInfo(int reason, @NonNull DevInfoInterface info);
}
