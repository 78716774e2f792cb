/*
 * Container activity that always hosts CmpgSplashLauncherFragment with fixed flags, and removes
 * itself from ActivityManager's tracking once it is created.
 */
package com.galmevo.base.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galmevo.base.app.ActivityManager;
import com.galmevo.base.cmpg.CmpgSplashLauncherFragment;

public class SplashLauncherActivity extends SimpleActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after the base onCreate, so the removal comes after whatever the base class did
        // with this instance.
        ActivityManager.getInstance().remove(this);
    }

    @Override
    protected void getExtraData() {
        super.getExtraData();
        mRootFragmentName = CmpgSplashLauncherFragment.class.getName();

        mExtraData.putBoolean("bf.k.st", false);
        mExtraData.putBoolean("bf.k.fbd.err.info", true);
        mExtraData.putBoolean("bf.k.nest.trans", true);
    }

}
