/*
 * Shows one sub control board of a parent controller as a page with two tabs: device control and
 * timer list. initField reads the board ID and copies it into the child extras so that both tabs
 * find the same board. initDatas finds the board through the parent device and sets the bar title.
 * It returns false when no sub board matches. Each tab selection rebuilds the right-hand bar
 * buttons.
 */
package com.galmevo.centercontroller.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AbsSubCtrlDev;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 子控制板Tab页面fragment
 *
 */
public class SubCtrlTabFragment extends BaseTabFragment {

    /**
     * Capacity hint for the tab list; it matches the two tabs added in getTabItemData.
     */
    private static final int TAB_SIZE = 2;
    /** 透传的子控制板ID, byte */
    public static final String KEY_SUB_CTRL_ID = "ac.k.subctrl.id";

    /** 子控制板ID */
    private byte mId;

    @Override
    protected void initField() {
        super.initField();
        // An ID that is missing from the extras falls back to 0.
        mId = mExtra.getByte(KEY_SUB_CTRL_ID, (byte) 0);
        // 更新下附加数据带给子页面
        mChildExtraData.putByte(KEY_SUB_CTRL_ID, mId);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> tabs = new ArrayList<>(TAB_SIZE);
        // 设备标签
        tabs.add(new TabItemData(SubCtrlControlFragment.class, R.drawable.bsvw_comm_tab_device, R.string.bsvw_tab_device));
        // 定时标签
        tabs.add(TimerModule.buildTabItem(SubCtrlTimerListFragment.class));
        return tabs;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout selectedItem) {
        // Cleared on each selection so that the add button from the timer tab is not left behind
        // when the device tab is chosen.
        mCtrlBarHelper.clearRightAdded();
        // 显示定时页面添加按钮
        if (ThemeManager.getString(R.string.bsvw_tab_timer)
                .equals(selectedItem.getText())) {
            // Reached only when the selected tab's label equals the themed timer string, so a
            // changed label would stop the button from appearing.
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(SubCtrlTabFragment.this);
                }
            });
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev subCtrlDev = null;
        BaseDev pCtrl = getBaseDev(mHandle);
        // A null result from getBaseDev and a failed lookup both end in false below, because
        // instanceof is false for null.
        if (pCtrl instanceof AbsAcCtrlDev) {
            subCtrlDev = ((AbsAcCtrlDev) pCtrl).getSubCtrlDevById(mId);
        }

        if (!(subCtrlDev instanceof AbsSubCtrlDev)) {
            return false;
        }

        String title = UiUtils.Dev.getDevShowName(subCtrlDev);
        if (SysUtils.Text.isEmpty(title)) {
            // 设备名空，使用默认名称
            title = ThemeManager.getString(R.string.ctrl_sub_dev_name);
        }

        mCtrlBarHelper.setTitle(title);
        return true;
    }

}
