/*
 * Hosts LnkgSplashLauncherFragment as its root fragment and takes itself out of ActivityManager's
 * stack right after creation. getExtraData names that fragment class and sets three boolean flags
 * in mExtraData, whose effect is up to SimpleActivity.
 */
package com.galmevo.lnkg.ui.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.ui.activity.SimpleActivity;

public class LnkgSplashLauncherActivity extends SimpleActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.getInstance().remove(this);//从activity管理栈中移除
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        mRootFragmentName = LnkgSplashLauncherFragment.class.getName();
        mExtraData.putBoolean("bf.k.st", false);
        mExtraData.putBoolean("bf.k.fbd.err.info", true);
        mExtraData.putBoolean("bf.k.nest.trans", true);
    }
}
