/*
 * Base for config helpers: each subclass passes its config name and gets the matching
 * shared-preference accessor from StoreManager.
 */
package com.galmevo.wukit.storage.helper;

import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;

/**
 * 配置帮助类的父类: 每个子类对应一个以名称区分的 SharedPreference 配置文件
 */
public abstract class AbsConfigHelper {
    /** 配置文件的存取接口 */
    protected final ISharedPrf mSharedPrfHelper;

    protected AbsConfigHelper(String configName) {
        // Fetched once during construction, so every helper keeps one accessor for its whole
        // lifetime.
        mSharedPrfHelper = StoreManager.getInstance().getCustomSharedPrfInterface(configName);
    }
}
