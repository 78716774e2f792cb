/*
 * Shows a lock device's users as a swipeable list and lets an operator rename a user or open the
 * freeze page for that user. initDatas resolves the device from mHandle, and it must succeed
 * before refreshPageUi, onCompatResume or the dialogs read mHlsLockSlave. refreshPageUi turns each
 * user's freeze flags and key counts into one UserItemData row. While resumed, the fragment
 * listens for kit events on both the device handle and its master handle, and events 1 to 4 can
 * force a refresh that re-resolves the device first. A swipe opens an option dialog, and its
 * rename path saves the name into the extended dictionary under the device serial.
 */
package com.galmevo.hlslock.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.entity.EnhBitSet;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.ui.data.UserItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;
import com.galmevo.view.recyview.swipe.OnSwipeMenuItemClickListener;
import com.galmevo.view.recyview.swipe.SwipeItemHelper;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 海莱盛智能锁用户管理界面
 */
public class HlsLockUserManageFragment extends BaseListFragment implements KitEventHandler {
    // 滑动菜单项位集
    private EnhBitSet mSwipeBitSet = new EnhBitSet();
    /**
     * Stays null until initDatas succeeds, and it is dereferenced without a null check everywhere
     * after that.
     */
    private HlsLockSlave mHlsLockSlave;
    /**
     * Copied from the device in initDatas. It serves both as the argument for reading each user's
     * name and as the dictionary owner when a name is saved.
     */
    private long mDevSn = 0;
    // 认为刷新太过频繁的间隔时长
    private static final int DELAY_MS_REFRESH_UI = 5 * 1000;

    @Override
    protected void initField() {
        // The set bits choose which swipe menu items SwipeItemHelper builds for every row in
        // refreshPageUi.
        mSwipeBitSet.set(17);
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
        setEmptyListImageAlpha(0.3f);
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle does not resolve to an HlsLockSlave and leaves both fields
        // as they were, so a forced refresh then skips the base refresh.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof HlsLockSlave)) {
            return false;
        }
        mHlsLockSlave = (HlsLockSlave) dev;
        mDevSn = mHlsLockSlave.getSn();
        return true;
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Subscribes on the lock's own handle and on its master's handle, so events from either
        // one reach onKitEventReceived.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHlsLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // Removes every registration for this fragment, so no event-driven refresh runs while it
        // is paused; resume registers again.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHlsLockSlave);
        List<BaseHolderData> list = new ArrayList<>();
        // If there are no users, the list stays empty and updateListDatas still receives it.
        ClibHlsLockUser[] lockUsers = mHlsLockSlave.getLockUsers();
        if (!SysUtils.Arrays.isEmpty(lockUsers)) {
            UserItemData data;
            for (ClibHlsLockUser lockUser : lockUsers) {
                data = new UserItemData();
                // Each row gets its own menu list, built from the same bit set and the shared
                // listener.
                data.mSwipeMenuList = SwipeItemHelper.getInstance().createSwipeMenuByBitSet(mSwipeBitSet, mSwipeListener);
                data.userName = lockUser.getIdName(mDevSn);
                data.userId = lockUser.getId();
                // Each key type is identified by one byte code, and that code is passed to both
                // the freeze check and the count for that type.
                data.isPwdFreeze = lockUser.isLockKeyFreeze((byte) -128);
                data.pwdNum = lockUser.getLockKeyCnt((byte) -128);
                data.isFpFreeze = lockUser.isLockKeyFreeze((byte) -112);
                data.fpNum = lockUser.getLockKeyCnt((byte) -112);
                data.isCardFreeze = lockUser.isLockKeyFreeze((byte) -96);
                data.cardNum = lockUser.getLockKeyCnt((byte) -96);
                list.add(data);
            }
        }
        updateListDatas(list);
    }

    // 滑动菜单监听
    private OnSwipeMenuItemClickListener mSwipeListener = new OnSwipeMenuItemClickListener() {
        @Override
        public void onMenuItemClick(BaseSwipeHolder viewHolder, int adapterPosition, int menuPosition, String text) {
            // Closes the swiped row first. The user id then comes from the row's bound data rather
            // than from adapterPosition.
            viewHolder.close(true);
            BaseHolderData bindData = viewHolder.getBindData();
            // Only UserItemData rows carry a userId, so any other bound data is ignored.
            if(bindData instanceof UserItemData) {
                UserItemData itemData = (UserItemData) bindData;
                showEditUserDialog(itemData.userId);
            }
        }
    };

    /**
     * 显示用户编辑对话框
     * @param userId 用户id
     */
    private void showEditUserDialog(final short userId) {
        // Looks the user up again by id, and shows no dialog if the user no longer exists.
        final ClibHlsLockUser lockUser = mHlsLockSlave.findLockUser(userId);
        if (lockUser == null) {
            return;
        }
        // Admin users get only the rename entry. Other users also get the freeze/unfreeze entry.
        StripDialogFragment dialog = DialogFactory.buildStripDialog(null,
                lockUser.isAdmin() ?
                new String[]{
                        ThemeManager.getString(R.string.bsvw_modify_name)
                } :
                new String[]{
                        ThemeManager.getString(R.string.bsvw_modify_name),
                        ThemeManager.getString(R.string.hlsl_user_freeze_or_unfreeze)
                }, null);
        dialog.setColorCancel(855638016);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The clicked label is matched against the same localized strings used to build
                // the dialog, so both places must use the same string resources.
                if (ThemeManager.getString(R.string.bsvw_modify_name).equals(item)) {
                    showModifyNameDialog(userId);
                } else if (ThemeManager.getString(R.string.hlsl_user_freeze_or_unfreeze).equals(item)) {
                    HlsLockFreezeFragment.showThisPage(getContext(), mHandle, userId);
                }
            }
        });
        dialog.show(this);
    }

    /**
     * 显示对话框，修改用户名
     * @param userId 用户id
     */
    private void showModifyNameDialog(final short userId) {
        DialogFactory.showModifyNameDialog(this, "", ThemeManager.getString(R.string.hlsl_user_name), 21, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses the save without any message unless admin permission is granted.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The entered text arrives through the clicked view's tag.
                String text = (String) v.getTag();
                if (SysUtils.Text.isEmpty(text)) {
                    AlertToast.showAlert(HlsLockUserManageFragment.this, ThemeManager.getString(R.string.bsvw_name_not_empty));
                } else {
                    // Saved under the user's dictionary id and tagged with the device reset count.
                    // A return of 0 rebuilds the list, which reads names again through getIdName.
                    // The log line below runs whatever the result.
                    int ret = ShareData.sExtDataManager.setDictValue(mDevSn, ClibHlsLockUser.getDictId(userId),
                            text, UiUtils.Dev.getDevResetNum(mHandle));
                    if (ret == 0){
                        refreshPageUi();
                    }
                    Log.Fragment.d("save user name to dict, user_id = %d, name = %s, ret = %d.", userId, text, ret);
                }
            }
        });
    }

    @Override
    protected void refreshPageUi(boolean force) {
        // A non-forced refresh goes straight to the base class. A forced one re-runs initDatas
        // first and is dropped if the handle no longer resolves to the lock.
        if (!force) {
            super.refreshPageUi(force);
            return;
        }
        if (initDatas()) {
            super.refreshPageUi(force);
        }
    }

    @Override
    public void onKitEventReceived(int event, int devHandle, int arg) {
        // Every event is logged, but only events 1 to 4 can lead to a refresh.
        UiUtils.Dev.logKitEvent(this, event, devHandle, arg);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 间隔至少5s才刷新
                if (!BsLogicUtils.IntervalTime.refreshInTime(DELAY_MS_REFRESH_UI)) {
                    // 尝试刷新页面
                    refreshPageUi(true);
                }
                break;
        }
    }
}
