/*
 * Shows a device page as tabs once initDatas has found the McbWukongSlave adjustment data: a
 * control panel, a history tab only for the new function version, a timer tab and device settings.
 * onTabItemSelected swaps the control-bar buttons to match the chosen tab. A broadcast receiver is
 * registered from onCreate to onDestroy. When an adjustment page broadcasts that it has finished,
 * the receiver jumps back to the first tab and shows success feedback.
 */
package com.galmevo.mnwk.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.QuitFragmentHelper;
import com.galmevo.base.ui.QuitInterface;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.widget.TabItemLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as a QuitInterface, whose quit() hands leaving the page to QuitFragmentHelper instead
 * of finishing here.
 */
public class McbWukongTabFragment extends BaseTabFragment implements QuitInterface {
    /**
     * Broadcast action sent when the orientation adjustment has finished
     */
    public static final String SF_ORIENTATION_PAGE_ACTION = "com.galmevo.mcb.wukong.orient";
    /**
     * Broadcast action sent when the on/off adjustment has finished
     */
    public static final String SF_ONOFF_ADJUST_PAGE_ACTION = "com.galmevo.mcb.wukong.adjust";

    private ClibMcbWkAdjust mWkAdjust;
    private IntentFilter mIntentFilter;
    private BroadcastReceiver mBroadcastReceiver;

    public McbWukongTabFragment() {
        mIntentFilter = new IntentFilter();
        // Built in the constructor, but the filter gets its actions only in onCreate, so nothing
        // is received before registration.
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Orientation completion needs no extra: any broadcast with this action counts as
                // success.
                if (SF_ORIENTATION_PAGE_ACTION.equals(action)) {
                    // orientation adjustment done: back to the control panel
                    setCurrentTab(0);
                    showOrientationAdjustSuccessDialog();
                } else if (SF_ONOFF_ADJUST_PAGE_ACTION.equals(action)
                        && intent.getBooleanExtra("com.galmevo.rf.wukong.adjust_result", false)) {
                    // on/off adjustment succeeded: back to the control panel
                    setCurrentTab(0);
                    // Reached only when the result extra is true. A missing extra reads as false,
                    // so a failed on/off adjustment keeps the current tab and shows nothing.
                    showAlert(getStringSafely(R.string.mnwk_adjust_alert_msg_success));
                }
            }
        };
    }

    /**
     * Opens this page as single top.
     */
    public static void showThisPage(Context activity, int handle) {
        Bundle mcbWkFgBundle = new Bundle();
        mcbWkFgBundle.putInt("bf.k.handle", handle);
        // Only this entry point sets the "bf.k.st" flag; showTabHistPge passes a tab name instead.
        mcbWkFgBundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragmentSingleTop(activity, McbWukongTabFragment.class, mcbWkFgBundle);
    }

    /**
     * Opens this page with the history record tab selected.
     */
    public static void showTabHistPge(Context activity, int handle) {
        Bundle mcbWkFgBundle = new Bundle();
        mcbWkFgBundle.putInt("bf.k.handle", handle);
        // The tab is chosen by its label. getTabItemData adds the history tab only when
        // mNewFunctionVer is set, so for other devices no built tab carries this label.
        mcbWkFgBundle.putString("key.tab.idx.item.name",
                ThemeManager.getString(R.string.bsvw_tab_history_record));
        SimpleActivity.startFragmentSingleTop(activity, McbWukongTabFragment.class, mcbWkFgBundle);
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        if (dev instanceof McbWukongSlave) {
            mWkAdjust = ((McbWukongSlave) dev).getWkAdjust();
        }

        // getTabItemData reads mWkAdjust.mNewFunctionVer without a null check, so it depends on
        // this returning true.
        return mWkAdjust != null;
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // The control panel must stay first, since the broadcast receiver returns to it with
        // setCurrentTab(0). The list holds three tabs, or four with history.
        List<TabItemData> datas = new ArrayList<>();
        // control panel
        datas.add(new TabItemData(McbWukongCtrlFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        if (mWkAdjust.mNewFunctionVer) {
            // history record tab, only for the new function version
            datas.add(HistoryRecordModule.buildTabItem());
        }

        // timer tab
        datas.add(TimerModule.buildTabItem());

        // device settings
        datas.add(DefaultDevSettingImpl.buildDevSetTabItem());
        return datas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout itemLayout) {
        // only the control panel tab shows the back button
        if (getStringSafely(R.string.bsvw_tab_control_panel).equals(itemLayout.getText())) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        // the timer tab gets an add button
        if (getStringSafely(R.string.bsvw_tab_timer).equals(itemLayout.getText())) {
            // Each time the timer tab is selected a fresh add button is attached; every other tab
            // clears the right side, so it never stays on another tab.
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(McbWukongTabFragment.this);
                }
            });
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIntentFilter.addAction(SF_ORIENTATION_PAGE_ACTION);
        mIntentFilter.addAction(SF_ONOFF_ADJUST_PAGE_ACTION);
        // Paired with the unregister in onDestroy, so the receiver lives exactly as long as the
        // fragment's create/destroy span.
        registerReceiver(mBroadcastReceiver, mIntentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches a fragment that is being
        // torn down.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Builds and shows the dialog for a successful orientation adjustment.
     */
    private void showOrientationAdjustSuccessDialog() {
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                getStringSafely(R.string.mnwk_adjust_success), 0);
        dialog.setMsgContent(R.string.mnwk_adjust_success_msg);
        dialog.setPositiveMsg(getStringSafely(R.string.common_complete), null);
        // The positive button gets a null listener, so it only closes the dialog.
        dialog.show(this);
    }

    @Override
    public void quit() {
        // The shortcut device is cleared before the main page is restored.
        QuitFragmentHelper.cleanShortcutDev();
        QuitFragmentHelper.restoreMainPage(getContext());
    }
}
