/*
 * Builds the device-settings list for an aircon device of the KxmAirconDev type. initData binds
 * the device and its cmac info from the base device. provideItemData then adds the smart-control,
 * device-control, general and device-info items in display order and skips any builder that
 * returns null. The child lock's expand state is kept in a field. Its click handler updates that
 * field and asks the fragment to refresh, and the next list build reads the stored state back.
 */
package com.galmevo.kxmaircon.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.commonaircon.CommAirconModule;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.dev.KxmAirconDev;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class KxmAirconDevSettingImpl extends DefaultDevSettingImpl {

    /**
     * Set only when the base device is a KxmAirconDev and the parent initialisation succeeds.
     * initData reports success purely from whether this is non-null.
     */
    protected ClibCmacInfo mCmacInfo = null;

    // 设备信息
    private KxmAirconDev mKxmAirconDev = null;
    // 儿童锁数据源展开状态
    private boolean mChildLockExpand = false;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // 初始化父类数据
        if(super.initData(fragment) && mBaseDev instanceof KxmAirconDev) {
            // 获取控制设备的对象
            mKxmAirconDev = (KxmAirconDev) mBaseDev;
            mCmacInfo = mKxmAirconDev.getCmacInfo();
        }
        // The result depends only on mCmacInfo. A value stored by an earlier call stays in place
        // even if this call's parent initialisation fails.
        return mCmacInfo != null;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // Items appear in the order they are added here, so moving a block moves it on screen.
        List<BaseHolderData> listItem = new ArrayList<>();

        /* 智能控制 */
        SimpleTextData firTitle = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null);
        if(firTitle != null) {
            listItem.add(firTitle);
        }
        // 智能恒温
        SimpleCheckData smartTemp = CommAirconModule.buildSmartTempItem(mBaseFragment, mHandle, mKxmAirconDev);
        if(smartTemp != null) {
            listItem.add(smartTemp);
        }
        // 温度曲线
        SimpleCheckData tempCurve = CommAirconModule.buildTempCurveItem(mBaseFragment, mHandle, mKxmAirconDev);
        if(tempCurve != null) {
            listItem.add(tempCurve);
        }

        /* 设备控制 */
        SimpleTextData defTitle = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null);
        if(defTitle != null) {
            listItem.add(defTitle);
        }
        // 儿童锁
        SimpleExpandData childLock = buildChildLockItem();
        // The child rows taken from the expand item go directly after their parent, so the flat
        // list keeps each child under its lock header.
        if (childLock != null) {
            listItem.add(childLock);
            // 儿童锁的子数据都加入数据源列表
            listItem.addAll(childLock.takeAllChildItems());
        }
        // WiFi 远程重启
        SimpleNextData wirelessRmtCon = buildWiFiRemoteReboot();
        if(wirelessRmtCon != null) {
            listItem.add(wirelessRmtCon);
        }

        /* 通用设置 */
        // 创建通用桌面快捷方式
        SimpleNextData desktopShortcut = buildCommDesktopShortcut();
        if (desktopShortcut != null) {
            listItem.add(desktopShortcut);
        }
        /* 设备信息 */
        // 创建通用设备信息配置项
        listItem.addAll(buildCommDevInfoItems(mBaseDev));

        // The common device-info items are always appended, even when every optional item above
        // was null.
        return listItem;
    }

    /**
     * 构造儿童锁配置项
     * @return SimpleExpandData
     */
    protected SimpleExpandData buildChildLockItem() {
        // Passes the stored expand flag, so a rebuilt list keeps the lock expanded or collapsed as
        // the user last left it.
        return CommAirconModule
                .buildChildLockItem(this, mChildLockExpand, new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData item) {
                        // Only an expand item carries the new isExpand value. Without a fragment
                        // there is nothing to redraw, so the flag is left unchanged too.
                        if (mBaseFragment != null && item instanceof SimpleExpandData) {
                            // 设置展开状态
                            mChildLockExpand = ((SimpleExpandData) item).isExpand;

                            // 通知刷新界面
                            mBaseFragment.refreshPageUi();
                        }
                    }
                }, mKxmAirconDev);
    }
}
