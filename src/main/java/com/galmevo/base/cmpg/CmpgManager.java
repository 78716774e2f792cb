/*
 * Declares the entry points a concrete subclass implements to open the common pages, each starting
 * from a context or a fragment and mostly taking an argument bundle. Every method is abstract, so
 * the class itself holds no navigation logic and only shares the handle bundle key.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.BaseFragment;

/**
 * 公共组件模块管理类
 * <p>
 * 提供调度通用页面跳转的统一接口。
 * </p>
 */
public abstract class CmpgManager {

    /** 设备句柄参数 */
    public static final String BUNDLE_KEY_HANDLE = "bf.k.handle";


    /**
     * Returns the main page fragment as a String rather than a class, so the meaning of that
     * string is set by the implementation.
     */
    public abstract String getMainPageFragment();

    public abstract void gotoAboutPage(Context context, Bundle bundle);

    public abstract void gotoAddDevPage(Context context, Bundle bundle);

    /**
     * One of the few entry points that return a boolean; what that result means is left to the
     * implementation.
     */
    public abstract boolean gotoAuthGesturePage(Context context, Bundle bundle);

    public abstract void gotoDevInfoPage(Context context, Bundle bundle);

    public abstract void gotoHelpPage(Context context, Bundle bundle);

    public abstract void gotoLoginPage(Context context, @Nullable Bundle bundle, int requsetCode);

    public abstract void gotoMainPage(Context context, Bundle bundle);

    public abstract boolean gotoPickLabelPage(BaseFragment fragment, @NonNull Bundle bundle, int requestCode);

    public abstract void gotoRegisterPage(Context context, Bundle bundle);

    public abstract void gotoSettingsPage(Context context, Bundle bundle);

    public abstract void gotoSmartConfigGuidPage(BaseFragment fragment);

    public abstract void gotoStartPage(Context context, Bundle bundle);
}
