package com.galmevo.base.helper;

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
 * 快捷方式创建类
 */
public final class LauncherHelper {
    private static final String LAUNCHER_ACTION = ".launcher.SPLASH"; // Bundle中的Action名称
    public  static final String SF_LH_SN = "lh.sn"; // 设备序列号 SN
    public  static final String SF_LH_M_SN = "lh.m.sn"; // 主机序列号 SN(用于区分同品类下的从机设备)

    private String mTitle; // 快捷方式标题
    private int mIcDrawableRes; // 图标资源
    private Builder mBbuilder; // Bundle生成器, 对Bundle中携带的键值对进行封装

    /**
     * builder may be null; create() then adds nothing and returns false.
     */
    public LauncherHelper(@NonNull String title, @DrawableRes int iconRes, Builder builder) {
        mTitle = title;
        mIcDrawableRes = iconRes;
        mBbuilder = builder;
    }

    /**
     * 根据Builder生成的Bundle添加桌面快捷方式
     * @return 是否已添加
     */
    public boolean create() {
        Log.Tools.d(toString());
        if (mBbuilder != null) {
            Bundle bundle = mBbuilder.buildBundle();
            // buildBundle always returns a bundle, so success depends only on mBbuilder; true
            // means addShortcut was called.
            if (bundle != null) {
                UiUtils.Launcher.addShortcut(ShareData.sAppContext, bundle, mTitle, mIcDrawableRes, LAUNCHER_ACTION);
                return true;
            }
        }

        return false;
    }

    /**
     * Android8.0及以上不进行提示
     */
    public static void showCreateToast(boolean success) {
        // From Android 8.0 (O) no toast is shown in either case.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            return;
        }

        if (success) {
            AlertToast.showSuccessToast(ThemeManager.getString(R.string.bsvw_launcher_create_success));

        } else {
            AlertToast.showFailedToast(ThemeManager.getString(R.string.bsvw_launcher_create_failed));
        }
    }

    /**
     * Bundle生成器, 用于生成待传递到目标页面的Bundle
     */
    public static class Builder {
        /**
         * 0 means not set; when both SNs are 0 the bundle carries no keys.
         */
        private long mSn; // 设备SN
        private long mMasterSn; // 父级设备SN(SN标识的可能是从机, 而主机SN用来区分该从机所属的品类)

        /**
         * 设置设备序列号, 重复设置的时候以最后一次调用的值为准
         * @param sn 设备序列号
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setDeviceSn(long sn) {
            mSn = sn;
            return this;
        }

        /**
         * 设置父级设备序列号, 重复设置的时候以最后一次调用的值为准
         * @param masterSn 父级设备序列号
         * @return This Builder object to allow for chaining of calls to set methods.
         */
        public Builder setMasterDeviceSn(long masterSn) {
            mMasterSn = masterSn;
            return this;
        }

        /**
         * 生成Bundle对象
         * <li>SN与主机SN均为0时, 返回不带参数的Bundle</li>
         * <li>否则在Bundle中携带SN与主机SN</li>
         * @return Bundle object
         */
        private Bundle buildBundle() {
            Bundle bundle = new Bundle();
            // Both keys are written together or not at all. Example: only setDeviceSn(5) gives
            // lh.sn=5 and lh.m.sn=0.
            if (mSn != 0 || mMasterSn != 0) {
                bundle.putLong(SF_LH_SN, mSn);
                bundle.putLong(SF_LH_M_SN, mMasterSn);
            }

            return bundle;
        }

    }
}
