/*
 * Base for receivers that register themselves at runtime. Subclasses supply the actions and may
 * override priority and categories, and register builds an IntentFilter from them. A flag makes
 * register and unRegister idempotent: a second register, or an unRegister without a prior
 * register, returns false and leaves the system untouched.
 */
package com.galmevo.wukit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.galmevo.wukit.ShareData;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    /**
     * Guards against registering twice and against calling unregisterReceiver on a receiver that
     * is not registered, which Android rejects with IllegalArgumentException.
     */
    private boolean mIsRegister = false;

    @NonNull
    protected abstract String[] takeActions();

    /**
     * For ordered broadcasts, higher values are delivered first.
     */
    protected int takePriority() {
        return 1000;
    }

    protected String[] takeCategories() {
        return new String[] { Intent.CATEGORY_DEFAULT };
    }

    /**
     * Uses the static context from ShareData, which must be non-null before this is called.
     */
    public boolean register() {
        return register(ShareData.sAppContext);
    }

    public boolean register(Context context) {
        if (!mIsRegister) {
            IntentFilter filter = new IntentFilter();
            // 设置优先级
            filter.setPriority(takePriority());
            // 设置Action
            String[] actions = takeActions();
            if (actions != null && actions.length > 0) {
                for (String action : actions) {
                    filter.addAction(action);
                }
            }
            // 设置Category
            String[] categories = takeCategories();
            if (categories != null && categories.length > 0) {
                for (String category : categories) {
                    filter.addCategory(category);
                }
            }

            // The flag is set only after registerReceiver returns, so a throw here leaves the
            // receiver marked unregistered and a later register retries.
            context.registerReceiver(this, filter);
            mIsRegister = true;
            return true;
        }

        return false;
    }

    public boolean unRegister() {
        return unRegister(ShareData.sAppContext);
    }

    public boolean unRegister(Context context) {
        if (mIsRegister) {
            context.unregisterReceiver(this);
            mIsRegister = false;
            return true;
        }

        return false;
    }
}
