package com.galmevo.community.api;

import android.support.annotation.NonNull;

/**
 * 判断帐号合法性的接口, 需要的模块可自行实现
 */
public interface AccountValidInterface {
    /**
     * 判断该帐号是否是合法的
     * @param account   要判断的帐号
     * @return 合法返回true
     */
    public boolean checkAccountValid(@NonNull String account);
}
