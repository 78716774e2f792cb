/*
 * Hosts the lock's secondary page as four tabs: history records, temporary passwords, user
 * management and device info, built in that order by getTabItemData. On each tab switch, the
 * control bar shows a back button only on the first tab. An add button appears only on the tab
 * whose text matches the user-management label. That button's click goes to onClick. onClick
 * fetches the device again, which also sets the title to the device name, and opens the
 * create-user page only while the user count is below the device's maximum.
 */
package com.galmevo.hmlock.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgDeviceInfoFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.HistoryRecordModule;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.widget.TabItemLayout;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁的二级页面主Fragment.
 *
 * 主要是通过切换不同的Tab来显示不同的业务页面Fragment，如:记录页、用户页
 *
 */
public class HmLockTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Initial capacity for the tab list, matching the four tabs added.
     */
    private static final int MAX_TAB_SIZE = 4;

    private McbHmLockSlave mMcbHmLockSlave;

    public static void showThisPage(BaseFragment fragment, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(fragment.getContext(), HmLockTabFragment.class, bundle);
    }

    @NonNull
    @Override
    protected List<TabItemData> getTabItemData() {
        // List order sets each tab's position, so history is index 0.
        List<TabItemData> tabItemDataList = new ArrayList<>(MAX_TAB_SIZE);

        // 第一项图表：历史记录
        tabItemDataList.add(HistoryRecordModule.buildTabItem());

        // 第二项图表：临时密码
        tabItemDataList.add(new TabItemData(
                HmLockTempPwdFragment.class, R.drawable.bsvw_comm_tab_temp_pwd,
                R.string.hmck_temp_pwd));

        // 第三项图表：用户管理
        tabItemDataList.add(new TabItemData(
                HmLockUserListFragment.class, R.drawable.bsvw_comm_tab_user_manage,
                R.string.hmck_user_manage));

        // 第四项图标：设备信息
        tabItemDataList.add(new TabItemData(
                CmpgDeviceInfoFragment.class, R.drawable.bsvw_ic_more_menu_dev_info,
                R.string.bsvw_dev_setting_dev_info));
        return tabItemDataList;
    }

    @Override
    protected void onTabItemSelected(TabItemLayout tabItem) {
        // Only the first tab, history, gets a back button on the left.
        if (tabItem.getIndex() == 0) {
            mCtrlBarHelper.addBackButton();
        } else {
            mCtrlBarHelper.clearLeftAdded();
        }

        // 若选中用户Tab则在顶部右侧添加用户新建按钮.
        if (ThemeManager.getString(R.string.hmck_user_manage).equals(tabItem.getText())) {
            // This fragment is the click listener, so tapping the button runs onClick.
            mCtrlBarHelper.addRightButton(R.drawable.bsvw_comm_add, this);
        } else {
            mCtrlBarHelper.clearRightAdded();
        }
    }

    @Override
    public void onClick(View v) {
        // 检查设备合法性
        if (!initDatas()) {
            // 设备离线时弹Toast提示用户
            AlertToast.showAlert(ThemeManager.getString(R.string.commom_dev_offline));
            return;
        }

        // 用户数量已达上限，则弹toast进行提示
        int maxUserNum = mMcbHmLockSlave.getMaxUserNum();
        // Example: with a maximum of 10, a count of 9 opens the create page, while 10 shows the
        // limit toast with 10 filled in.
        if (mMcbHmLockSlave.getUserNum() < maxUserNum) {
            HmLockCreateUserFragment.showThisPage(this, mHandle);
        } else {
            AlertToast.showAlert(getContext(), SysUtils.Text.format(
                    ThemeManager.getString(R.string.hmck_max_user_tips), maxUserNum));
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        // A missing device or one of another type returns false and leaves the field and the title
        // unchanged.
        if (!(baseDev instanceof McbHmLockSlave)) {
            return false;
        }
        mMcbHmLockSlave = (McbHmLockSlave) baseDev;
        // 设置页面标题，显示的是设备名
        mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(mMcbHmLockSlave));
        return true;
    }
}
