/*
 * Lists the lock device's users in rows of up to six and opens HtlLockUserDetailFragment for a
 * tapped user. Each refresh re-resolves the device, runs the offline check, collects the valid
 * user entries and regroups them into rows. Device events received while the page is resumed
 * trigger either the offline check or a refresh.
 */
package com.galmevo.htllock.ui;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BasePageFragment;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.ui.data.HtlLockUserManageData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>锁设备用户管理界面</p>
 */

public class HtlLockUserManageFragment extends BasePageFragment implements KitEventHandler
        , HtlLockUserManageData.OnItemClickListener {
    private HtlLockSlave mHtlLockSlave = null;
    /**
     * Refilled by checkValidUserManage on every refresh, and read only by refreshPageUi.
     */
    private List<ClibUserManage> mUserList = new ArrayList<>();

    @Override
    protected void initField() {
        setImmerseTitle(false);

    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof HtlLockSlave)) {
            return false;
        }
        mHtlLockSlave = (HtlLockSlave) dev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }

        return true;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Only ids 0–99 are registered, on this device's handle and its master's. mHtlLockSlave
        // must already be set by initDatas.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);

    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    /** 检查user是否合法 */
    private void checkValidUserManage() {
        if (!initDatas()) {
            return;
        }

        checkDevOffline(mHtlLockSlave);
        mUserList.clear();
        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        if (userManages == null || userManages.length <= 0) {
            return;
        }

        // Keeps entries that are both valid and user objects. Key entries in the same array are
        // dropped here.
        for (ClibUserManage userManage : userManages) {
            if (userManage.isDataValid() && userManage.isUserObj()) {
                mUserList.add(userManage);
            }
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        // 获取有效的user列表
        checkValidUserManage();

        List<BaseHolderData> dataList = new ArrayList<>();
        HtlLockUserManageData userManageData = new HtlLockUserManageData();
        int itemNum = 0;
        for (ClibUserManage userManage : mUserList) {
            userManageData.addItem(userManage);
            userManageData.mItemClickListener = this;
            userManageData.mDevSn = mHtlLockSlave.getSn();
            itemNum++;
            // A row is closed after every sixth user. For example, 13 users give rows of 6, 6 and
            // 1. The listener and serial are set on each row as its users are added.
            if (itemNum % 6 == 0) {
                dataList.add(userManageData);
                userManageData = new HtlLockUserManageData();
            }
        }
        // 不满6项,也要加进去
        if (!userManageData.isEmpty()) {
            dataList.add(userManageData);
        }

        // 刷新Recycler
        updateListDatas(dataList);
    }

    @Override
    protected void initView() {
        super.initView();
        setBackgroundImage(R.drawable.hlck_page_bg);
    }

    @Override
    public void onItemClick(ClibUserManage userManage) {
        HtlLockUserDetailFragment.showThisPage(this, mHandle, userManage);
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errCode) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errCode);
        // Ids 1–3 run the offline check and 4 rebuilds the list. Other ids are only logged.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi();
                break;
        }
    }
}
