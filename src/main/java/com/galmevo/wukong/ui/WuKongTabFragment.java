/*
 * Hosts the tab page for one device handle. initDatas checks the device and records which optional
 * features it supports, and getTabItemData turns those flags into the tab list. onTabItemSelected
 * rebuilds the control bar's right-hand buttons and the error bar for the chosen tab. The flags
 * start false, so their tabs appear only if initDatas has already set them. Tabs are matched by
 * their displayed text against localized strings, and the control panel is taken to be index 0.
 */
package com.galmevo.wukong.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.PopMenuHelper;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.CmacCurve24Fragment;
import com.galmevo.electric.ElectricDev;
import com.galmevo.electric.ElectricModule;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wukong.R;
import com.galmevo.wukong.dev.WukongDev;

import java.util.ArrayList;
import java.util.List;

public class WuKongTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * This is only the initial list capacity; with the optional tabs the list holds two to five
     * items.
     */
    private static final int TAB_SIZE = 5;
    private boolean mSupportElec = false;
    private boolean mSupportHour24Curve = false;
    private boolean mSupportHisRecd = false;
    private WukongDev mWukongDev;

    private PopMenuHelper mPopMenuHelper;

    /**
     * Opens the page single-top with the handle in the bundle; when isHis is true it also passes
     * the history tab class name under the tab index key.
     */
    public static void showThisPage(@NonNull Context context, int handle, boolean isHis) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        if (isHis) {
            bundle.putString("key.tab.idx.name",
                    HistoryRecordModule.getHisTabClsName(false));
        }
        SimpleActivity.startFragmentSingleTop(context, WuKongTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> list = new ArrayList<>(TAB_SIZE);

        // 1.控制面板
        list.add(new TabItemData(WukongControlFragment.class, R.drawable.bsvw_comm_tab_panel,
                R.string.bsvw_tab_control_panel));

        // 2.用电tab
        if (mSupportElec)
            list.add(ElectricModule.buildTabItem());

        // 3.设置tab
        list.add(DefaultDevSettingImpl.buildDevSetTabItem());

        // 4.排行榜tab, 仅中文版本显示
        Class rankCls = UiShareData.sPrivProvider.getRankListClass();
        // The rank tab needs both Chinese as the current language and a non-null rank class from
        // the private provider.
        if (isSupportShare() && rankCls != null) {
            TabItemData item = new TabItemData(rankCls, R.drawable.wukg_tab_share,
                    R.string.wukg_rank_tab_name);
            list.add(item);
        }


        // 5.历史记录tab
        if (mSupportHisRecd)
            list.add(HistoryRecordModule.buildTabItem());

        return list;
    }

    private boolean isSupportShare() {
        return ShareData.sLanguageManager.currentSameLanguage(
                LanguageManager.LanguageId.LANG_ZH);
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Right-side buttons are cleared first so switching tabs never stacks buttons left over
        // from the previous tab.
        mCtrlBarHelper.clearRightAdded();
        CharSequence tabText = tabItem.getText();
        // The timer tab gets an add button that opens the add-timer dialog; the control panel gets
        // the 24-hour curve menu button only when the device supports it.
        if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tabText)) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(WuKongTabFragment.this);
                }
            });
        } else if (mSupportHour24Curve && ThemeManager.getString(R.string.bsvw_tab_control_panel).equals(tabText)) {
            // 24小时曲线
            add24TempCurve();
        }

        setCtrlPanelSupportUi();
    }

    private void add24TempCurve() {
        // The pop menu is built once and reused, while the button that shows it is added again on
        // every selection because the right side was just cleared.
        if (mPopMenuHelper == null) {
            mPopMenuHelper = PopMenuHelper.buildInstance(this)
                    .addMenuItem(R.drawable.cmac_menu_24_hour_curve,
                            getStringSafely(R.string.cmac_curve_title),
                            new PopMenuHelper.ItemClickListener() {
                                @Override
                                public void click(String name) {
                                    CmacCurve24Fragment.showThisPage(WuKongTabFragment.this, mHandle);
                                }
                            });
        }
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopMenuHelper.show(v);
            }
        });
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returning false when the device is missing or is not both an ElectricDev and a WukongDev
        // leaves every flag false and mWukongDev null.
        if (dev == null || !(dev instanceof ElectricDev) || !(dev instanceof WukongDev))
            return false;
        String title = UiUtils.Dev.getDevShowName(dev);
        // An empty display name falls back to the generic device name string.
        if (SysUtils.Text.isEmpty(title))
            title = ThemeManager.getString(R.string.wukg_device_name);
        mCtrlBarHelper.setTitle(title);
        mSupportElec = ((ElectricDev) dev).isSupportElectric();
        mSupportHour24Curve = ((WukongDev) dev).isSupportHour24Curve();
        mSupportHisRecd = ((WukongDev) dev).isSupportHisRecd();
        mWukongDev = (WukongDev) dev;
        return true;
    }

    private void setCtrlPanelSupportUi() {
        // Index 0 is the control panel because getTabItemData always adds it first.
        boolean isCtrlPanel = getCurrentTabIndex() == 0;
        // 控制面板标签页
        setErrorInfoEnable(true);
        if (isCtrlPanel) {
            setErrorInfoDimEnable(true, null);
            // On the control panel, a null device or one without control support shows a fixed
            // web-control notice; other tabs clear that notice and turn dimming off.
            if (mWukongDev == null || !mWukongDev.isSupportControl())
                getErrorInfoBar().setFixErrorInfo(getStringSafely(R.string.cmac_web_ctrl));
        } else {
            setErrorInfoDimEnable(false, null);
            getErrorInfoBar().setFixErrorInfo(null);
        }
    }

    @Override
    public void quit() {
        // Quitting restores the main page and then clears the shortcut device.
        QuitFragmentHelper.restoreMainPage(getContext());
        QuitFragmentHelper.cleanShortcutDev();
    }
}
