/*
 * Builds the tab set for a gateway device page and swaps the control bar's extra buttons whenever
 * a tab is selected. initDatas looks the device up by mHandle, keeps its McbGwInfo and, when that
 * info carries union-control data, switches on the union tab and takes the rule limit from it.
 * getTabItemData reads the mIsUnion flag that initDatas sets. onTabItemSelected first clears the
 * right-side buttons, then adds the one that fits the selected tab: the single top action for the
 * device tab, or an add button for the zk and union tabs.
 */
package com.galmevo.mcbgw.cben.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.mcbgw.ui.McbGwControlFragment;
import com.galmevo.mcbgw.ui.McbGwTabFragment;
import com.galmevo.mcbgw.ui.McbGwUnionEditFragment;
import com.galmevo.mcbgw.ui.McbGwUnionListFragment;
import com.galmevo.mcbgw.ui.abs.GwTabTopData;
import com.galmevo.mcbgw.ui.abs.McbGwControlTopClickListener;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

public class CbenGwTabFragment extends BaseTabFragment {


    /**
     * Initial capacity for the tab list, which holds three entries (device, zk list, settings) or
     * four when the union tab is added.
     */
    private static final int MAX_TAB_SIZE = 4;
    /** 是否有联动  */
    private boolean mIsUnion = false;
    /**
     * Set in initDatas; the zk tab's add button reads its serial number.
     */
    private McbGwInfo mcbGwInfo;

    /**
     * Taken from mcbGwInfo.mUnionCtrl only when that is non-null; the union add button reads
     * mRules from it, and that button only exists when the union tab is listed.
     */
    private ClibUnionCtrlInfo mUnionInfo;
    /**
     * 当前添加的联动的数量
     */
    private int mUnionCount;
    /** 联动最大的数量 */
    private int mUnionMax = McbGwUnionListFragment.MAX_RULE_COUNT;


    @Override
    @NonNull
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(MAX_TAB_SIZE);
        list.add(new TabItemData(McbGwControlFragment.class, R.drawable.bsvw_comm_tab_device, R.string.bsvw_tab_device));
        list.add(new TabItemData(CbenGwZkListFragment.class, R.drawable.cbgw_tab_rmt, R.string.cbgw_dev_zk_name));
        // The union tab appears only when initDatas found union-control data; without it the
        // settings tab moves from fourth to third place.
        if (mIsUnion) {
            list.add(new TabItemData(McbGwUnionListFragment.class, R.drawable.mbgw_ic_tab_union, R.string.mbgw_tab_union));
        }
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return list;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout layout) {
        // Cleared on every selection so buttons added for the previously selected tab do not pile
        // up on the bar.
        mCtrlBarHelper.clearRightAdded();
        // The device tab is matched by position because it is always added first; the other tabs
        // are matched by label, since the optional union tab shifts the positions after it.
        if (layout.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
            List<GwTabTopData> topDatasList = McbGwTabFragment.getTopDatasList();
            // 仅有一个topData时才能被点击
            if (topDatasList.size() == 1) {
                // The cast relies on initDatas having rejected any device that is not an McbGwDev.
                McbGwDev dev = (McbGwDev) getBaseDev();
                final GwTabTopData tabTopData = topDatasList.get(0);
                // A right button is added only when the single entry's invalid check returns true
                // for the current device.
                if (tabTopData.invalid(dev)) {
                    mCtrlBarHelper.addRightButton(tabTopData.getIcRes(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener and the device are both fetched at click time, so the
                            // click acts on the current device object rather than the one present
                            // when the tab was selected.
                            McbGwControlTopClickListener listener = tabTopData.getListener();
                            listener.onClick(CbenGwTabFragment.this, (McbGwDev) getBaseDev());
                        }
                    });
                }
            }
        } else if (layout.isTabText(R.string.cbgw_dev_zk_name)) {
            // Removes left-side items such as the back button that the device tab adds.
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Action 0 opens the editor in add mode; the trailing zk id 0 is ignored in
                    // that mode.
                    CbenZkEditNameFragment.showThisPage(getContext(), (byte) 0, mHandle, mcbGwInfo.getSn(), (byte) 0);
                }
            });
        } else if (layout.isTabText(R.string.mbgw_tab_union)) {
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 计算一下当前添加的联动的数量
                    mUnionCount = 0;
                    if (mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
                        ClibUnionCtrlRule[] rules = mUnionInfo.mRules;
                        for (ClibUnionCtrlRule rule : rules) {
                            if (rule.mValid) mUnionCount++;
                        }
                    }
                    // The >= test means reaching the limit exactly already blocks adding.
                    if (mUnionCount >= mUnionMax) {
                        AlertToast.showAlert(getString(R.string.mbgw_union_limit_count));
                        return;
                    }
                    SimpleActivity.startFragment(getContext(), McbGwUnionEditFragment.class, mHandle);
                }
            });
        } else {
            // The settings tab and any other tab get no extra buttons.
            mCtrlBarHelper.clearLeftAdded();
        }
    }

    @Override
    protected boolean initDatas() {
        // Returns false for a null device or any type other than McbGwDev, so the page does not
        // set itself up.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof McbGwDev)) {
            return false;
        }

        mcbGwInfo = ((McbGwDev) baseDev).getMcbGwInfo();
        // When union data is absent, mIsUnion stays false and mUnionMax keeps the default taken
        // from McbGwUnionListFragment.MAX_RULE_COUNT.
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            this.mUnionInfo = mcbGwInfo.mUnionCtrl;
            mIsUnion = true;
            mUnionMax = mUnionInfo.mMaxRuleCount;
        }

        // The title is set only when the base fragment's mShowTitle flag is on.
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        }
        return true;
    }
}
