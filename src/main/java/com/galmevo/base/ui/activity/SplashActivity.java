/*
 * Container activity for the splash screen. It takes the root fragment from application meta-data,
 * falling back to CmpgSplashFragment, and forwards any push shortcut bundle to the registered push
 * interface. It sets fixed flags in the extras before the base class uses them. It finishes itself
 * when it is not the task root and ignores the back key.
 */
package com.galmevo.base.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galmevo.base.R;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.app.BaseApplication;
import com.galmevo.base.cmpg.CmpgSplashFragment;

/**
 * 欢迎界面
 *
 */
public final class SplashActivity extends SimpleActivity {
    /**
     * Splash启动页名称, 默认: CmpgSplashFragment
     */
    public static final String SF_SPLASH_MATE_NAME = "fragment.splash.name";

    @Override
    protected void getExtraData() {
        super.getExtraData();

        // The meta-data value is a fragment class name; when it is absent, the built-in splash
        // fragment is used.
        String splashName = BaseApplication.getApplicationMetaData(this, SF_SPLASH_MATE_NAME);
        if (splashName != null) {
            mRootFragmentName = splashName;
        } else {
            mRootFragmentName = CmpgSplashFragment.class.getName();
        }
        // 处理推送带入的快捷入口数据
        Bundle shortcutBundle = getIntent().getBundleExtra("ba.k.push");
        // The shortcut bundle is forwarded only when a push interface has been registered.
        if (shortcutBundle != null && UiShareData.sPushInterface != null) {
            UiShareData.sPushInterface.shortcutEnterance(shortcutBundle);
        }

        mExtraData.putBoolean("bf.k.st", false);

        mExtraData.putBoolean("ba.k.icb", false);
        mExtraData.putBoolean("bf.k.fbd.err.info", true);
        // 防止二次进入
        if (!isTaskRoot()) {
            // finish only requests that the activity close; the rest of the setup still runs.
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 未设置主题管理器时使用默认亮色主题
        if (UiShareData.sThemeManager == null) {
            setTheme(R.style.fmwk_app_theme_light);
        }
    }

    @Override
    protected boolean isCareIsBack() {
        return false;
    }

    /** 欢迎界面按返回无效 */
    @Override
    public void onBackPressed() {
        // do nothing
    }
}
