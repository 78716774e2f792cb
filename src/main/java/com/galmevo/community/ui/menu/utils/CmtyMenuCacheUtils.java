/*
 * Keeps the last name typed when creating a community in one named config store, reached through a
 * single lazily built instance whose getter and setter share one key.
 */
package com.galmevo.community.ui.menu.utils;

import com.galmevo.wukit.storage.helper.AbsConfigHelper;

/**
 * 家庭菜单的输入缓存: 上次创建家庭时输入的名称
 */
public class CmtyMenuCacheUtils extends AbsConfigHelper {
    private static final String CONFIG_NAME = "config_cmty_menu";
    private static final String KEY_CREATE_LAST_INPUT_NAME = "cmty.create.last_input_name";

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CmtyMenuCacheUtils sInstance = null;

    private CmtyMenuCacheUtils() {
        super(CONFIG_NAME);
    }

    public static CmtyMenuCacheUtils getInstance() {
        if (sInstance == null) {
            synchronized (CmtyMenuCacheUtils.class) {
                if (sInstance == null) {
                    sInstance = new CmtyMenuCacheUtils();
                }
            }
        }
        return sInstance;
    }

    public String getCmtyCreateLastInputName() {
        // Falls back to the given default when no name has been saved.
        return mSharedPrfHelper.take(KEY_CREATE_LAST_INPUT_NAME, "");
    }

    public void setCmtyCreateLastInputName(String name) {
        mSharedPrfHelper.save(KEY_CREATE_LAST_INPUT_NAME, name);
    }
}
