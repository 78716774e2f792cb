/*
 * Builds the LK thermostat settings page as one flat list. A smart-control title comes first, with
 * the smart-temperature and curve switches. A device-control title follows, with the child-lock
 * row and its children, then the Wi-Fi reboot row. The desktop shortcut and the common device-info
 * rows end the list. initData must succeed first, because the rows read the thermostat it sets.
 * Each optional row is added only when its builder returns one.
 */
package com.galmevo.lkaircon.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.dev.LkAirconDev;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the LK thermostat: smart comfort temperature, temperature curve, child lock,
 * Wi-Fi reboot, desktop shortcut and device info.
 */
public class LkAirconDevSettingImpl extends DefaultDevSettingImpl {

    /**
     * Set only when the base device is an LK thermostat. It stays null otherwise, and then
     * initData returns false.
     */
    private LkAirconDev mLkAirconDev = null;
    // 儿童锁数据源展开状态
    private boolean mChildLockExpand = false;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        if (super.initData(fragment) && mBaseDev instanceof LkAirconDev) {
            mLkAirconDev = (LkAirconDev) mBaseDev;
        }
        // Succeeds only for an LK thermostat whose info is loaded. A device of another type
        // returns false even when the base setup worked.
        return mLkAirconDev != null && mLkAirconDev.getCmacInfo() != null;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> listItem = new ArrayList<>();

        /* 智能控制 */
        SimpleTextData smartTitle = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null);
        if (smartTitle != null) {
            listItem.add(smartTitle);
        }
        // 智能恒温
        SimpleCheckData smartTemp = CommAirconModule.buildSmartTempItem(mBaseFragment, mHandle, mLkAirconDev);
        if (smartTemp != null) {
            listItem.add(smartTemp);
        }
        // 温度曲线
        SimpleCheckData tempCurve = CommAirconModule.buildTempCurveItem(mBaseFragment, mHandle, mLkAirconDev);
        if (tempCurve != null) {
            listItem.add(tempCurve);
        }

        /* 设备控制 */
        SimpleTextData ctrlTitle = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null);
        if (ctrlTitle != null) {
            listItem.add(ctrlTitle);
        }
        // 儿童锁
        SimpleExpandData childLock = CommAirconModule.buildChildLockItem(this, mChildLockExpand,
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData item) {
                        // Records the new expand state and refreshes the page. provideItemData
                        // then builds the child-lock row again with that state.
                        if (mBaseFragment != null && item instanceof SimpleExpandData) {
                            mChildLockExpand = ((SimpleExpandData) item).isExpand;
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }, mLkAirconDev);
        if (childLock != null) {
            listItem.add(childLock);
            // The child rows follow their parent in the same flat list rather than being nested in
            // it.
            listItem.addAll(childLock.takeAllChildItems());
        }
        // WiFi 远程重启
        SimpleNextData reboot = buildWiFiRemoteReboot();
        if (reboot != null) {
            listItem.add(reboot);
        }

        /* 通用设置 */
        SimpleNextData desktopShortcut = buildCommDesktopShortcut();
        if (desktopShortcut != null) {
            listItem.add(desktopShortcut);
        }
        /* 设备信息 */
        listItem.addAll(buildCommDevInfoItems(mBaseDev));
        return listItem;
    }
}
