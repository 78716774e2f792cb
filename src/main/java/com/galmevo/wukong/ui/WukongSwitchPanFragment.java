/*
 * Opens a page for switching a Wukong device's IR mode, and lets it open only when the device
 * qualifies. initDatas resolves the device from the handle and sets the title to the device's
 * display name when the title bar is shown. The content, view and field hooks add nothing of their
 * own.
 */
package com.galmevo.wukong.ui;

import android.os.Bundle;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.wukong.data.ClibWukongIr;
import com.galmevo.wukong.dev.WukongDev;

public class WukongSwitchPanFragment extends BaseFragment {

    private ClibWukongIr mWukongIr = null;

    public static void showThisPage(BaseFragment parent, int handle) {
        Bundle arg = new Bundle();
        arg.putBoolean("bf.k.st", true);
        arg.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(parent.getContext(), WukongSwitchPanFragment.class.getName(), arg);
    }

    @Override
    protected void setContent() {
    }

    @Override
    protected void initView() {
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(baseDev == null || !(baseDev instanceof WukongDev)){
            return false;
        }

        mWukongIr = ((WukongDev) baseDev).getIRInfo();
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        }
        // Succeeds only when IR info exists and reports that the IR mode can be switched.
        return mWukongIr != null && mWukongIr.isCanSwitchIrMode();
    }

    @Override
    protected void initField() {
    }
}
