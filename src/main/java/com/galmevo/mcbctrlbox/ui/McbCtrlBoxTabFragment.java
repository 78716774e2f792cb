/*
 * Builds the tab page for a control-box slave device and chooses its first tab from the device
 * state's mSwitchInit value. Values 1 and 2 add the motor control page and 4 adds the relay
 * control page; any other value adds no control tab, so the timer tab comes first. The title-bar
 * buttons change with the selected tab, and device events received while resumed reload the state
 * and redraw the first tab item.
 */
package com.galmevo.mcbctrlbox.ui;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbctrlbox.R;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.timer.TimerModule;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

public class McbCtrlBoxTabFragment extends BaseTabFragment implements KitEventHandler {

    private ClibCtrlBoxStat mStat;

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        List<TabItemData> datas = new ArrayList<>();
        // 根据不同的类型进行区分
        if (mStat != null && (mStat.mSwitchInit == 1
                || mStat.mSwitchInit == 2)) {
            datas.add(new TabItemData(McbCtrlBoxControlMotorFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        }else if (mStat != null && mStat.mSwitchInit == 4) {
            datas.add(new TabItemData(McbCtrlBoxControlRelayFragment.class, R.drawable.bsvw_comm_tab_panel, R.string.bsvw_tab_control_panel));
        }
        datas.add(TimerModule.buildTabItem());
        datas.add(DefaultDevSettingImpl.buildDevSetTabItem());

        return datas;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tab) {
        // tab被选中的时候刷新界面配置
        if (tab.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }
        // 移除标题中的右键
        mCtrlBarHelper.clearRightAdded();
        // The tab is matched by its displayed text, and the edit button that opens the rename page
        // appears only in relay mode (mSwitchInit 4).
        if (ThemeManager.getString(R.string.bsvw_tab_control_panel).equals(tab.getText())
                && mStat != null && mStat.mSwitchInit == 4) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    McbCtrlBoxRenameFragment.showThisPage(getContext(), mHandle);
                }
            });
        } else if (ThemeManager.getString(R.string.bsvw_tab_timer).equals(tab.getText())) {
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommTimerListFragment.openAddTimerDialog(McbCtrlBoxTabFragment.this);
                }
            });
        }
    }

    @Override
    protected boolean initDatas() {
        // 设备有效性
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof McbCtrlBoxSlave)) {
            // 不是有效设备
            return false;
        }
        // 设置控制栏标题
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(baseDev));
        // 获取设备状态
        mStat = ((McbCtrlBoxSlave) baseDev).getClibCtrlBoxStat();
        // Fails when the handle does not resolve to a McbCtrlBoxSlave or when the device has no
        // state yet.
        return mStat != null;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errCode);
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 更新刷新Tab
                initDatas();
                notifyItemChanged(0);
                break;
            default:
                break;
        }
    }
}
