/*
 * A blank launcher page hands its work to SplashLauncherHelper. On each resume it registers for
 * kit event 19 on its handle, creates the helper only once and asks it to handle a shortcut
 * entrance, finishing when that returns false. Kit events are forwarded to the helper, and the
 * helper is released on destroy.
 */
package com.galmevo.base.cmpg;

import android.view.View;

import com.galmevo.base.helper.SplashLauncherHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

/**
 * 无布局通用的app启动页，主要是用于做相关的初始化与跳转
 *
 */
public class CmpgSplashLauncherFragment extends BaseFragment implements KitEventHandler {

    private SplashLauncherHelper mSplashHelper;

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(new View(getContext()));
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The registration is made on every resume; the helper only once, so a lookup still
        // running from an earlier resume keeps its timeout and state.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                19);
        if (mSplashHelper == null) {
            mSplashHelper = new SplashLauncherHelper(this);
        }
        // The page finishes at once when the helper reports no shortcut entrance.
        boolean shortcutEnterance = mSplashHelper.shortcutEnterance();
        if (!shortcutEnterance) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering before release keeps any later event from reaching a released helper.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        mSplashHelper.release();
    }

    @Override
    public void onKitEventReceived(int eventId, int ErrType, int pEventData) {
        UiUtils.Dev.logKitEvent(this, eventId, ErrType, pEventData);
        // Events are forwarded unchanged, so the helper sees the same arguments that were logged.
        mSplashHelper.onKitEventReceived(eventId, ErrType, pEventData);
    }
}
