/*
 * Opens and runs a tabbed page for one scene-panel device. showThisPage packs the device handle
 * into a Bundle. The base tab class builds the tabs from getTabItemData, and onTabItemSelected
 * changes the control-bar buttons whenever the tab changes. initDatas first checks that the handle
 * resolves to a ScrmSlave, then sets the title.
 */
package com.galmevo.scrm.ui;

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
import com.galmevo.scrm.R;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 情景面板控制和历史主界面
 * </p>
 */

public class ScrmTabFragment extends BaseTabFragment {
    /**
     * 跳转到情景面板控制和历史界面
     *
     * @param context 上下文
     * @param handle 情景面板句柄
     * @param showHistory 是否显示历史页面
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean showHistory) {
        // Both entries are always written; only the tab-name entry below depends on showHistory.
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        // showHistory为true,切换到历史页面
        if (showHistory) {
            // Without showHistory this key is absent, so only a history launch names the history
            // tab class to open on.
            bundle.putString("key.tab.idx.name",
                    HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, ScrmTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // 将各个选项卡信息加到列表中
        List<TabItemData> tabData = new ArrayList<>();
        // Tab order sets the indices: the control panel must stay first, because onTabItemSelected
        // treats index 0 as the control tab.
        tabData.add(new TabItemData(ScrmControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));
        tabData.add(HistoryRecordModule.buildTabItem());
        tabData.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return tabData;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout selectedTar) {
        // 如果选择的是控制板这一栏，则显示左按钮作为返回，右按钮作为编辑
        if (selectedTar.getIndex() == 0) {
            // The back and edit buttons are added on each switch to index 0, and the else branch
            // clears them when leaving.
            mCtrlBarHelper.addBackButton();
            // 仅当存在联动规则才能跳转到选择情景按键界面
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The rule check runs at click time, not when the button is added, so
                            // a rule created later is seen; with no rule a reminder dialog shows
                            // instead.
                            if (LnkgRuleBindInfo.hasLnkgRule()) {
                                ScrmSelectKeyFragment.showThisPage(getContext(), mHandle);
                            } else {
                                LnkgRuleBindInfo.showNoRuleRemindDialog(ScrmTabFragment.this);
                            }
                        }
                    });
        } else {
            // 切换到其他界面，清除掉之前残留的控制按钮
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        // 设置控制栏的标题
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returning false reports that setup failed when the handle has no device or the device is
        // not a ScrmSlave.
        if (dev == null || !(dev instanceof ScrmSlave)) {
            return false;
        }
        String defTitle = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the string resource for the title.
        if (SysUtils.Text.isEmpty(defTitle)) {
            defTitle = ThemeManager.getString(R.string.scrm_dev_name);
        }
        mCtrlBarHelper.setTitle(defTitle);
        return true;
    }
}
