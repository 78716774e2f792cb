/*
 * Opens and sets up a tabbed screen for one multisensor device. showThisPage packs the device
 * handle and display flags into a Bundle and starts this fragment single-top through
 * SimpleActivity; it can also preselect the history tab. getTabItemData supplies three tabs in a
 * fixed order: control panel, history record and device settings. initDatas resolves the device
 * from mHandle and sets the bar title. onTabItemSelected then shows a back button only on the
 * first tab.
 */
package com.galmevo.multisensor6.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbMul6TabFragment extends BaseTabFragment {
    /** 最大的Tab数量 */
    private static final int MAX_SIZE_TAB = 3;

    /**
     * 显示传感器主页
     *
     * @param context 上下文
     * @param handle 句柄
     * @param showHisRecd 是否默认选中历史记录 tab
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean showHisRecd) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putBoolean("bf.k.force.tab.immerse", true);
        // With showHisRecd false no tab name is put in the bundle.
        if (showHisRecd) {
            // 通过设置当前Tab的名称，来设置当前选中的Tab
            bundle.putString("key.tab.idx.name",
                    McbMul6HisRecdFragment.class.getName());
        }
        SimpleActivity.startFragmentSingleTop(context, McbMul6TabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The order of the adds below fixes each tab's index, and onTabItemSelected gives index 0,
        // the control panel, a back button, so reordering these lines moves that button.
        List<TabItemData> data = new ArrayList<>(MAX_SIZE_TAB);
        data.add(new TabItemData(McbMul6ControlFragment.class,
                R.drawable.mul6_tab_panel, R.string.mul6_tab_panel));
        data.add(buildMul6TabHisData());
        data.add(DefaultDevSettingImpl.buildDevSetTabItem(McbMul6DevSettingFragment.class));
        return data;
    }

    /**
     * HistoryRecordModule builds the tab item, and a bundle with "k.hrl.use_custom" set to true is
     * attached to it as custom data.
     */
    private TabItemData buildMul6TabHisData() {
        Bundle args = new Bundle();
        args.putBoolean("k.hrl.use_custom", true);
        TabItemData tabData = HistoryRecordModule.buildTabItem(McbMul6HisRecdFragment.class);
        tabData.setCustomData(args);
        return tabData;
    }

    @Override
    protected void initField() {
        super.initField();
        setImmerseTab(true);
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tab) {
        // The first tab gets a back button; every other tab clears what was added to the left of
        // the control bar, so switching tabs adds or removes it.
        if (tab.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // A null device, or a device of any other type, fails this check, so the method returns
        // false before any title is set.
        if (!(dev instanceof McbMul6Slave)) {
            return false;
        }

        String title = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the device name string resource.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.mul6_dev_name);
        }
        mCtrlBarHelper.setTitle(title);
        return true;
    }

    @Override
    protected void initView() {
        super.initView();
        // 透明控制栏
        mCtrlBarHelper.setBarBackground(Color.TRANSPARENT);
        // 透明下划线
        setTabLineColor(ThemeManager.getColor(R.color.comm_transparent));
        // 背景色
        setTabBackgroundColor(0x66000000);
    }
}
