/*
 * Adds a device under the community that is currently selected, on top of the shared add-device
 * page. initDatas takes the CmntyApiFactory from UiShareData and saves the current community
 * handle in mHandle. The getAddWifiDev overloads use that factory and handle to look up devices,
 * so they depend on initDatas having succeeded. onStart subscribes to kit events 500 to 699, and
 * onKitEventReceived turns events 501/502 into a success and event 506 into a failure alert.
 */
package com.galmevo.community.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.cmpg.CmpgAddDevFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.community.R;
import com.galmevo.community.api.CmntyApiFactory;
import com.galmevo.wukit.ShareData;

public class CmtyAddDevFragment extends CmpgAddDevFragment {

    private CmntyApiFactory mCmntyApiFactory;

    public static void showThisPage(Context context, Bundle bundle) {
        // Replaces a null bundle with an empty one, so startFragment always gets a Bundle.
        if (bundle == null) {
            bundle = new Bundle();
        }
        SimpleActivity.startFragment(context, CmtyAddDevFragment.class, bundle);
    }

    @Override
    protected boolean initDatas() {
        // If the factory is some other type, mCmntyApiFactory stays null, mHandle is left
        // unchanged, and false is returned.
        if (UiShareData.sApiFactory instanceof CmntyApiFactory) {
            mCmntyApiFactory = (CmntyApiFactory) UiShareData.sApiFactory;
            mHandle = mCmntyApiFactory.getCurCmntyHandle();
        }
        return mCmntyApiFactory != null;
    }

    @Override
    public void onStart() {
        // 注册 500 ~ 699 范围内的事件
        ShareData.sKitEventDispatcher.registerEvent(this,
                0, 500, 699);
        super.onStart();
    }

    @Nullable
    @Override
    protected WifiDev getAddWifiDev(int handle) {
        // Searches within the community mHandle; a missing device, or one that is not a WifiDev,
        // yields null.
        BaseDev dev = mCmntyApiFactory.getDevByCmntyHandle(mHandle, handle);
        if(dev instanceof WifiDev) {
            return (WifiDev) dev;
        }
        return null;
    }

    @Nullable
    @Override
    protected WifiDev getAddWifiDev(long handle) {
        // Same lookup for a handle of type long.
        BaseDev dev = mCmntyApiFactory.getDevByCmntyHandle(mHandle, handle);
        if(dev instanceof WifiDev) {
            return (WifiDev) dev;
        }
        return null;
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errorType) {
        super.onKitEventReceived(event, handle, errorType);
        // The base class sees every event first; this subclass acts only on handles that
        // ignoreKitEvent does not reject.
        if (ignoreKitEvent(handle)) {
            return;
        }
        UiUtils.Dev.logKitEvent(this, event, handle, errorType);
        switch (event) {
            case 501:
            case 502:
                // Both events take the same path: the page succeeds only once the device for
                // mLoginDevSn is found and logged in, and otherwise nothing happens.
                WifiDev wifiDev = getAddWifiDev(mLoginDevSn);
                if (wifiDev != null && wifiDev.isLogin()) {
                    doSuccessAction(wifiDev);
                }
                break;
            // 添加设备失败
            case 506:
                // do-while(false) lets the inner break skip the other alerts and setPageEnable for
                // a probed device; the outer break then leaves the switch.
                do {
                    delAddedDev();
                    if (mAddProbeDev) {
                        // 嗅探设备添加失败
                        showAlert(ThemeManager.getString(R.string.cmty_add_lan_dev_fail));
                        break;
                    }
                    // errorType 0 picks the home-failure text, and any other value picks the
                    // general failure text.
                    if (errorType == 0) {
                        showAlert(ThemeManager.getString(R.string.cmty_add_dev_home_fail));
                    } else {
                        showAlert(ThemeManager.getString(R.string.cmty_add_dev_fail));
                    }
                    setPageEnable();
                } while(false);
                break;
        }
    }

}
