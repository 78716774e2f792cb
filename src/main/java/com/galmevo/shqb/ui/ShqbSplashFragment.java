/*
 * Runs the splash screen: it checks that the community interface exists before continuing. When
 * the gesture lock is on and the splash was not opened from settings, it sends the user to the
 * gesture check page instead of the main page.
 */
package com.galmevo.shqb.ui;

import android.os.Bundle;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgSplashFragment;
import com.galmevo.community.ui.gesture.CmtyLogicUiUtil;
import com.galmevo.lnkg.LnkgShareData;
import com.galmevo.wukit.tools.Log;

public class ShqbSplashFragment extends CmpgSplashFragment {

    private boolean isFromSettings = false;
    @Override
    protected boolean initNecessaryData() {
        boolean ret = true;
        // A missing community interface makes the check fail.
        if (LnkgShareData.sLnkgApiFactory.getCmntyInterface() == null) {
            ret = false;
        }

        // 调试日志
        Log.Fragment.d("belede splash check necessary data ret=" + ret);

        return ret;
    }

    @Override
    protected boolean initDatas() {
        // The "is.from.settings" extra defaults to false, so a normal launch counts as a new open.
        isFromSettings = mExtra.getBoolean("is.from.settings", false);
        return super.initDatas();
    }

    @Override
    protected void postToMainPage(long delayMillis) {
        // Both conditions must hold. Opening from settings, or having the gesture lock off, falls
        // through to the normal main-page path.
        if (CmtyLogicUiUtil.getInstance().isGestureEnabled() && isNewOpen()) {
            postDelay(new Runnable() {
                @Override
                public void run() {
                    Bundle argus = new Bundle();
                    argus.putBoolean("key.is.from.splash", true);
                    UiShareData.sCmpgManager.gotoAuthGesturePage(getContext(), argus);
                    finish();
                }
            }, delayMillis < 0 ? 0 : delayMillis);
        } else {
            super.postToMainPage(delayMillis);
        }
    }

    private boolean isNewOpen() {
        return isFromSettings ? false : true;
    }
}
