/*
 * Shows a blank view and, on each resume, builds a LnkgSplashLauncherHelper and runs its shortcut
 * entrance. When that returns false the fragment finishes itself. It has no fields, views or data
 * to load.
 */
package com.galmevo.lnkg.ui.splash;

import android.view.View;

import com.galmevo.base.ui.BaseFragment;

public class LnkgSplashLauncherFragment extends BaseFragment {
    private LnkgSplashLauncherHelper mSplashHelper;

    @Override
    protected void setContent() {
        setContentView(new View(getContext()));//空白页面
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {

    }

    @Override
    protected boolean initDatas() {
        return true;//不需要数据刷新
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        mSplashHelper = new LnkgSplashLauncherHelper(this);
        // On success the helper has already finished this fragment, so finish is only needed on
        // the false branch.
        if(!mSplashHelper.shortcutEnterance()){
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
