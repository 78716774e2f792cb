/*
 * Opens the custom shared-preference store under one fixed key, so the cart and product list code
 * here read and write the same store.
 */
package com.galmevo.lightmall.comm;

import com.galmevo.wukit.storage.ISharedPrf;
import com.galmevo.wukit.storage.StoreManager;

public final class LocalStore {
    private static String LOCAL_INFO_STORE_KEY = "com.utils.LocalInfoStoreUtils";

    public static ISharedPrf getLocalStoreImpl() {
        return StoreManager.getInstance().getCustomSharedPrfInterface(LOCAL_INFO_STORE_KEY);
    }
}
