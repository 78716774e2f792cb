/*
 * Builds the extras for a home-screen scene shortcut from three ids and hands them, with a title
 * and icon, to the launcher utility under a fixed action suffix and the app context. A caller
 * fills a Builder with user, home and rule ids, passes it to the constructor, calls create(), and
 * can then pass the returned flag to showCreateToast to report the outcome. The three public keys
 * name the int extras that the shortcut's bundle carries.
 */
package com.galmevo.community.ui.helper;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;

import com.galmevo.base.R;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;

/**
 * <p>场景桌面快捷图标创建类</p>
 */
public final class CmntyLauncherHelper {
    /** 用户id */
    public static final String SF_LH_SC_USER_ID = "lh.sc.userid";
    /** 环境id */
    public static final String SF_LH_SC_HOME_ID = "lh.sc.homeid";
    /** 规则id */
    public static final String SF_LH_SC_RULE_ID = "lh.sc.ruleid";
    /** 快捷图标启动的action后缀 */
    private static final String SCENCE_LAUNCHER_ACTION = ".scence.launcher.SPLASH";

    private String mTitle;
    private int mIcDrawableRes;
    private Builder mBbuilder;

    public CmntyLauncherHelper(@NonNull String title, @DrawableRes int drawableRes, Builder builder) {
        mTitle = title;
        mIcDrawableRes = drawableRes;
        mBbuilder = builder;
    }

    /**
     * 调用系统方法添加快捷图标
     */
    public boolean create() {
        Log.Tools.d(toString());
        // buildBundle returns null when any id is left at zero, so the result is false then or
        // when no Builder was given.
        if (mBbuilder != null) {
            Bundle bundle = mBbuilder.buildBundle();
            if (bundle != null) {
                // Reaching this call is enough for a true result; whatever addShortcut does does
                // not change what create() returns.
                UiUtils.Launcher.addShortcut(ShareData.sAppContext, bundle, mTitle, mIcDrawableRes,
                        SCENCE_LAUNCHER_ACTION);
                return true;
            }
        }

        return false;
    }

    /**
     * On SDK 26 and above it returns before any toast; below that the flag only picks the success
     * or failure text, so a false from any cause shows the same failure message.
     */
    public static void showCreateToast(boolean result) {
        if (Build.VERSION.SDK_INT >= 26) {
            // 8.0及以上系统不需要提示
            return;
        }

        if (result) {
            AlertToast.showSuccessToast(
                    ThemeManager.getString(R.string.bsvw_launcher_create_success));
        } else {
            AlertToast.showFailedToast(
                    ThemeManager.getString(R.string.bsvw_launcher_create_failed));
        }
    }

    /**
     * Each setter returns this so calls can chain, e.g. new
     * Builder().setUserId(5).setHomeId(7).setRuleId(9). The ids start at 0, which buildBundle
     * reads as unset, so leaving out setRuleId makes create() return false.
     */
    public static class Builder {
        private int mUserId;
        private int mHomeId;
        private int mRuleId;

        public Builder setUserId(int userId) {
            mUserId = userId;
            return this;
        }

        public Builder setHomeId(int homeId) {
            mHomeId = homeId;
            return this;
        }

        public Builder setRuleId(int ruleId) {
            mRuleId = ruleId;
            return this;
        }

        /**
         * These getters return the raw stored ids, including 0 for any id that was never set.
         */
        public int getmUserId() {
            return mUserId;
        }

        public int getmHomeId() {
            return mHomeId;
        }

        public int getmRuleId() {
            return mRuleId;
        }

        /**
         * The three extras are written only as a set. If any id is 0, none are put and null is
         * returned.
         */
        private Bundle buildBundle() {
            Bundle bundle = new Bundle();
            // Negative ids pass this test; only an exact 0 blocks the bundle, e.g. user -1, home
            // 2, rule 3 still yields three extras.
            if (mUserId != 0 && mHomeId != 0 && mRuleId != 0) {
                bundle.putInt(SF_LH_SC_USER_ID, mUserId);
                bundle.putInt(SF_LH_SC_HOME_ID, mHomeId);
                bundle.putInt(SF_LH_SC_RULE_ID, mRuleId);
            } else {
                return null;
            }

            return bundle;
        }
    }
}
