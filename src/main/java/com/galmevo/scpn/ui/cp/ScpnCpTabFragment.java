/*
 * Hosts the tabbed single-device page for an ScpnCpSlave, with a control panel tab, a history tab
 * and a device settings tab. showThisPage packs the device handle into a Bundle and launches this
 * fragment single-top, and it can name the history tab so that tab opens directly. initDatas
 * resolves the device from mHandle, sets the title and reports whether the device data is valid.
 * onTabItemSelected swaps the control-bar buttons depending on whether the first tab is shown.
 */
package com.galmevo.scpn.ui.cp;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scpn.R;
import com.galmevo.scpn.dev.cp.ScpnCpSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class ScpnCpTabFragment extends BaseTabFragment {

    /**
     * 进入单设备主页面
     *
     * @param context {@link Context} 上下文
     * @param handle 设备句柄
     * @param showHis 是否直接显示历史页面
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean showHis) {
        // The handle under bf.k.handle identifies the device, and the bf.k.st flag is set to true
        // on every call.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);

        // When showHis is set, the history tab's class name goes under key.tab.idx.name so the
        // page shows the history tab instead of the control panel.
        if (showHis) {
            bundle.putString("key.tab.idx.name", HistoryRecordModule.getHisTabClsName(false));
        }

        SimpleActivity.startFragmentSingleTop(context, ScpnCpTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The order here fixes the tab indexes: the control panel must stay first because
        // onTabItemSelected treats index 0 as the control tab.
        List<TabItemData> tabItems = new ArrayList<>();
        tabItems.add(new TabItemData(ScpnCpControlFragment.class,
                R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        tabItems.add(HistoryRecordModule.buildTabItem());
        tabItems.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabItems;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Only the control panel tab gets a back button and an edit button; switching to any other
        // tab clears both added buttons, so the history and settings tabs show neither.
        if (tabItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit,

                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Key editing needs at least one linkage rule to pick from; without
                            // one the user gets a reminder dialog instead of the key selection
                            // page.
                            if (LnkgRuleBindInfo.hasLnkgRule()) {
                                ScpnCpSelectKeyFragment.showThisPage(getContext(), mHandle);
                            } else {
                                LnkgRuleBindInfo.showNoRuleRemindDialog(ScpnCpTabFragment.this);
                            }
                        }
                    });
        } else {
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        // A null lookup and a device of another type both fail the instanceof test, so the page
        // reports its data as invalid in either case.
        BaseDev slave = UiShareData.sApiFactory.getDev(mHandle);
        if (!(slave instanceof ScpnCpSlave)) {
            return false;
        }
        // 刷新标题UI
        String title = UiUtils.Dev.getDevShowName(slave);
        // Falls back to the built-in device name resource when the device has no display name.
        if (SysUtils.Text.isEmpty(title)) {
            title = ThemeManager.getString(R.string.scpn_cp_dev_name);
        }
        mCtrlBarHelper.setTitle(title);
        // Tab页面需要检测设备数据有效性
        return slave.checkDataValid();
    }
}
