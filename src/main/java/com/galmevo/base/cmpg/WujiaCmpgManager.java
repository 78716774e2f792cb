/*
 * Base page-navigation manager. Each goto method opens a page from the base module, or, for
 * features the base lacks (login, register, gesture auth, labels), logs a warning or returns
 * false. Most pages are started through their own showThisPage helpers or
 * SimpleActivity.startFragment. gotoMainPage reuses a running main page by finishing what sits
 * above it, and gotoStartPage restarts from the splash screen in a fresh task.
 */
package com.galmevo.base.cmpg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.config.CmpgSmartConfigFragment;
import com.galmevo.base.ui.BaseActivity;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.activity.SplashActivity;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.Log;

import java.util.List;

/**
 * 公共页面跳转的默认实现: 主页面为 {@link CmpgMainTabFragment}, 其余为 base 中的公共页面。
 * 没有账号、手势和标签功能, 需要这些页面的模块继承本类覆盖。
 */
public class WujiaCmpgManager extends CmpgManager {

    @Override
    public String getMainPageFragment() {
        return CmpgMainTabFragment.class.getName();
    }

    @Override
    public void gotoAboutPage(Context context, Bundle bundle) {
        CmpgAppAboutFragment.showThisPage(context, true, true, true);
    }

    @Override
    public void gotoAddDevPage(Context context, Bundle bundle) {
        CmpgAddDevFragment.showThisPage(context, bundle);
    }

    /**
     * 没有手势密码, 不进行验证
     * @return false 没有打开验证页面
     */
    @Override
    public boolean gotoAuthGesturePage(Context context, Bundle bundle) {
        return false;
    }

    /**
     * 设备详情页面, bundle 中为设备句柄 {@link #BUNDLE_KEY_HANDLE}
     */
    @Override
    public void gotoDevInfoPage(Context context, Bundle bundle) {
        // A null bundle and a missing key both give handle 0, which counts as no device: the error
        // is logged and nothing opens.
        int handle = bundle != null ? bundle.getInt(BUNDLE_KEY_HANDLE, 0) : 0;
        if (handle == 0) {
            Log.Fragment.e("goto device info page, but handle is zero.");
            return;
        }
        CmpgDeviceInfoFragment.showThisPage(context, handle);
    }

    /**
     * 应用帮助网页
     */
    @Override
    public void gotoHelpPage(Context context, Bundle bundle) {
        // Any language other than Chinese sets isEn to true.
        boolean isEn = !ShareData.sLanguageManager.currentSameLanguage(
                com.galmevo.wukit.tools.LanguageManager.LanguageId.LANG_ZH);
        // With no private provider the URL is null, so showThisPage logs an error and opens
        // nothing.
        String url = UiShareData.sPrivProvider != null ? UiShareData.sPrivProvider.getAppFaqUrl(isEn) : null;
        CmpgWebViewFragment.showThisPage(context, null, url);
    }

    /** 没有账号登录页面 */
    @Override
    public void gotoLoginPage(Context context, @Nullable Bundle bundle, int requsetCode) {
        Log.Fragment.w("no login page in base.");
    }

    /**
     * 主页面已打开时关闭其上的页面回到主页面, 否则打开主页面
     */
    @Override
    public void gotoMainPage(Context context, Bundle bundle) {
        String mainPage = getMainPageFragment();
        // Finds the activity whose single fragment has the main page's class name.
        BaseActivity mainActivity = ActivityManager.getInstance().findBySingleFragment(mainPage);
        if (mainActivity != null && !mainActivity.isFinishing()) {
            List<BaseActivity> activities = ActivityManager.getInstance().getAllActivity();
            // Walks the activity list from the last entry back toward the main activity, finishing
            // each one on the way. For example, with [Main, A, B], B and A are finished and Main
            // stays. If Main is not in the list, every listed activity is finished.
            for (int i = activities.size() - 1; i >= 0 && activities.get(i) != mainActivity; i--) {
                activities.get(i).finish();
            }
            return;
        }
        // The bundle is copied, or an empty one is made, so the caller's bundle is never shared
        // and the page never gets null.
        SimpleActivity.startFragment(context, mainPage, bundle != null ? new Bundle(bundle) : new Bundle());
    }

    /** 没有标签, 不打开选择标签页面 */
    @Override
    public boolean gotoPickLabelPage(BaseFragment fragment, @NonNull Bundle bundle, int requestCode) {
        return false;
    }

    /** 没有账号注册页面 */
    @Override
    public void gotoRegisterPage(Context context, Bundle bundle) {
        Log.Fragment.w("no register page in base.");
    }

    @Override
    public void gotoSettingsPage(Context context, Bundle bundle) {
        // The bundle is passed through unchanged, null included.
        SimpleActivity.startFragment(context, CmpgAppSettingsFragment.class, bundle);
    }

    /** 添加设备: 配网 */
    @Override
    public void gotoSmartConfigGuidPage(BaseFragment fragment) {
        CmpgSmartConfigFragment.showThisPage(fragment);
    }

    /**
     * 重新打开启动页, 在新的任务栈中
     */
    @Override
    public void gotoStartPage(Context context, Bundle bundle) {
        Intent intent = new Intent(context, SplashActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // NEW_TASK lets a non-activity context start the splash screen, and CLEAR_TASK finishes
        // the activities of the existing task first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
