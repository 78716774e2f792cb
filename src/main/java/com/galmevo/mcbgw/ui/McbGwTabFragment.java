/*
 * Hosts a gateway's tabs: device control, an optional union (linkage) list, and the shared device
 * settings tab. initDatas decides from McbGwInfo whether the gateway supports union control, which
 * sets mIsUnion, mUnionInfo and mUnionMax. getTabItemData uses mIsUnion to include the union tab.
 * When a tab is selected, onTabItemSelected rebuilds the title-bar buttons. On the union tab, the
 * add button counts valid rules against mUnionMax before opening the edit page. A static registry
 * of top-bar entries is shared by every instance.
 */
package com.galmevo.mcbgw.ui;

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
import com.galmevo.mcbgw.ui.abs.GwTabTopData;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 包括设备页、联动页以及设置页
 */
public class McbGwTabFragment extends BaseTabFragment {

    /**
     * 最大tab个数
     */
    private static final int MAX_TAB_SIZE = 3;
    /**设备顶部数据支持*/
    private static List<GwTabTopData> sTopDatas = new ArrayList<GwTabTopData>();
    /**
     * 是否支持组合控制
     */
    protected boolean mIsUnion = false;

    /**联动相关*/
    // 联动信息，注意使用前要判断是否为null
    private ClibUnionCtrlInfo mUnionInfo;
    //  已配置联动的数量
    private int mUnionCount;
    //  联动规则最大值
    private int mUnionMax = McbGwUnionListFragment.MAX_RULE_COUNT;

    public static void registerTopData(@NonNull GwTabTopData data) {
        // Appends to a list shared by every instance. Entries are never removed here, and
        // registering the same entry twice adds it twice.
        sTopDatas.add(data);
    }

    public static List<GwTabTopData> getTopDatasList() {
        // Returns a copy, so callers cannot change the shared registry through the result.
        return new ArrayList<GwTabTopData>(sTopDatas);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof McbGwDev)) {
            return false;
        }

        McbGwInfo mcbGwInfo = ((McbGwDev) dev).getMcbGwInfo();
        // Union support depends only on the presence of mUnionCtrl. When it is absent, mUnionMax
        // keeps the McbGwUnionListFragment default.
        if (mcbGwInfo != null && mcbGwInfo.mUnionCtrl != null) {
            mUnionInfo = mcbGwInfo.mUnionCtrl;
            mIsUnion = true;
            mUnionMax = mUnionInfo.mMaxRuleCount;
        }
        // 初始化Title
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }
        return true;

    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabItemDatas = new ArrayList<>(MAX_TAB_SIZE);
        // The device tab is always added first, which is why onTabItemSelected treats index 0 as
        // the device page; the settings tab is always last.
        tabItemDatas.add(new TabItemData(McbGwControlFragment.class, R.drawable.bsvw_comm_tab_device,
                R.string.bsvw_tab_device));

        if(mIsUnion){
            tabItemDatas.add(new TabItemData(McbGwUnionListFragment.class, R.drawable.mbgw_ic_tab_union,
                    R.string.mbgw_tab_union));
        }

        tabItemDatas.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return tabItemDatas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItemLayout) {
        // Right-side buttons are cleared on every tab switch, so each branch adds only its own
        // buttons.
        mCtrlBarHelper.clearRightAdded();
        if (tabItemLayout.getIndex() ==0) {
            // 设备页面，添加返回按钮，不要添加关闭按钮
            mCtrlBarHelper.addBackButton();
            // 增加顶部右侧按钮
            // 目前只支持一个
            if(sTopDatas.size() == 1) {
                final McbGwDev dev = (McbGwDev) getBaseDev();
                final GwTabTopData tabTopData = sTopDatas.get(0);
                if(tabTopData.invalid(dev)) {
                    mCtrlBarHelper.addRightButton(tabTopData.getIcRes(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Looks up the device again at click time instead of reusing
                                    // the dev captured when the button was added.
                                    tabTopData.getListener().onClick(McbGwTabFragment.this, (McbGwDev) getBaseDev());
                                }
                            });
                }
            }
        }else if (tabItemLayout.isTabText(R.string.mbgw_tab_union)){
            mCtrlBarHelper.clearLeftAdded();
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 如果组合控制规则已经达到最大值，则给用户出错误提示信息
                    mUnionCount =0;
                    // 初始化联动数量值
                    if (mUnionInfo.mRules != null && mUnionInfo.mRules.length > 0) {
                        for (ClibUnionCtrlRule rule : mUnionInfo.mRules) {
                            // 判断规则是否有效
                            if (rule.mValid) {
                                mUnionCount++;
                            }
                        }
                    }
                    // Example: with mUnionMax 4 and four rules whose mValid is true, the toast is
                    // shown and the edit page is not opened; invalid slots do not count.
                    if (mUnionCount >= mUnionMax) {
                        AlertToast.showAlert(getString(R.string.mbgw_union_limit_count));
                        return;
                    }
                    // 启动联动编辑页面并传递句柄
                    SimpleActivity.startFragment(getContext(), McbGwUnionEditFragment.class, mHandle);
                }
            });
        }else{
            mCtrlBarHelper.clearLeftAdded();
        }
    }

}
