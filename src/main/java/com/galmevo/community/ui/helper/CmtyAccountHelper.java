/*
 * Keeps one shared, ordered list of account validators and answers whether an account passes every
 * one of them. Callers register AccountValidInterface implementations on the lazily created
 * singleton; checkValid asks them in registration order and stops at the first rejection. With
 * nothing registered, every account counts as valid.
 */
package com.galmevo.community.ui.helper;

import android.support.annotation.NonNull;

import com.galmevo.community.api.AccountValidInterface;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.LinkedList;

/**
 * <p>社区账户辅助类</p>
 */
public class CmtyAccountHelper {

    /** 单例 */
    private static volatile CmtyAccountHelper sHelper;
    /** 账号检查接口回调队列 */
    private LinkedList<AccountValidInterface> mAccountInterfaces;

    private CmtyAccountHelper() {
        mAccountInterfaces = new LinkedList<>();
    }

    /**
     * 获取CmtyAccountHelper实例
     *
     * @return CmtyAccountHelper实例
     */
    public static CmtyAccountHelper getHelper() {
        // The field is volatile, so this double-checked locking only ever builds one instance and
        // other threads see it fully constructed.
        if (sHelper == null) {
            synchronized (CmtyAccountHelper.class) {
                if (sHelper == null) {
                    sHelper = new CmtyAccountHelper();
                }
            }
        }

        return sHelper;
    }

    /**
     * 注册 AccountValidInterface
     *
     * @param avi the avi not be null
     */
    public void register(@NonNull AccountValidInterface avi) {
        // Duplicates are not filtered, so an instance registered twice is asked twice; the class
        // has no way to remove a registration.
        mAccountInterfaces.add(avi);
    }

    /**
     * 检查账户是否有效
     *
     * @param account 待校验的账号
     * @return true 账号有效；false 账号无效
     */
    public boolean checkValid(@NonNull String account) {
        if (SysUtils.Arrays.isEmpty(mAccountInterfaces)) {
            // 无其他校验，默认有效
            return true;
        }

        for (AccountValidInterface avi : mAccountInterfaces) {
            if (!avi.checkAccountValid(account)) {
                return false;
            }
        }

        return true;
    }
}
