/*
 * Lists the lock's users and offers actions on each one. refreshPageUi builds one HmLockUserData
 * for every non-null, valid entry of getLockUsers. Tapping an item opens a strip dialog: rename or
 * change password opens HmLockModifyUserFragment in mode 1 or 2, and delete passes an admin check,
 * goes through mCmdHandler to sendCmd, and calls ctrlDelPwdUser. On success the local entry is
 * marked invalid so the next redraw leaves it out. Tapping the empty view opens the create-user
 * page while the user count is below the maximum.
 */
package com.galmevo.hmlock.ui;

import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hmlock.R;
import com.galmevo.hmlock.data.ClibHmLockUser;
import com.galmevo.hmlock.dev.McbHmLockSlave;
import com.galmevo.hmlock.ui.data.HmLockUserData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 门锁用户列表页面
 *
 */
public class HmLockUserListFragment extends BaseListFragment implements KitEventHandler {
    /**
     * The only command key that sendCmd handles.
     */
    private static final int KEY_CMD_DEL_USER = 0xF0;

	private McbHmLockSlave mMcbHmLockSlave;

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, final boolean isFirst, final Object val) {
            sendCmd(key, val);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    /**
     * Acts only when val is an Integer; any other value is ignored without a message.
     */
    private void sendCmd(int cmdId, final Object val) {
        switch (cmdId) {
            case KEY_CMD_DEL_USER:
                byte userId;
                if (val instanceof Integer) {
                    // byteValue keeps only the low 8 bits of the id passed from the dialog.
                    userId = Integer.valueOf(val.toString()).byteValue();
                    // 删除用户
                    if(0 == mMcbHmLockSlave.ctrlDelPwdUser(userId)) {
                        // After a successful send, the matching local entry is marked invalid at
                        // once so the list drops it without waiting for new device data; only the
                        // first match changes.
                        ClibHmLockUser[] lockUsers = mMcbHmLockSlave.getLockUsers();
                        if(SysUtils.Arrays.isEmpty(lockUsers)) {
                            // With no local users there is nothing to update, and the success
                            // toast is skipped.
                            return;
                        }
                        for (int i = 0; i < lockUsers.length; i++) {
                            if (lockUsers[i] == null || lockUsers[i].getUserId() != userId) {
                                continue;
                            }
                            lockUsers[i].setValid(false);
                            break;
                        }
                        refreshPageUi();
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.hmck_delete_user_succ));
                    } else {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
                    }
                }
                break;
        }
    }

    @Override
    protected boolean initDatas() {
        // If the handle resolves to another device type, the earlier mMcbHmLockSlave is kept, so
        // false means no lock device was ever obtained.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof McbHmLockSlave) {
            mMcbHmLockSlave = (McbHmLockSlave) dev;
        }
        return mMcbHmLockSlave != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        setEmptyListText(ThemeManager.getString(R.string.hmck_user_list_empty));
        mRecyclerView.setBackgroundColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg, mMainColor));
    }

    @Override
    protected void initField() {

    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Needs mMcbHmLockSlave, which initDatas must already have set.
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbHmLockSlave.getMasterHandle(), 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1700, 1799);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Drops commands still pending so none run after the page pauses.
        mCmdHandler.releaseAll();
    }

    @Override
    protected void refreshPageUi(boolean forceRefresh) {
        // A forced refresh looks up the device again and skips redrawing when none is available.
        if (forceRefresh) {
            if (!initDatas()) {
                return;
            }
        }
        super.refreshPageUi(forceRefresh);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mMcbHmLockSlave);
        List<HmLockUserData> listData = new ArrayList<>();

        ClibHmLockUser[] lockUsers = mMcbHmLockSlave.getLockUsers();
        // A missing or empty array still updates the list with no items, so the empty text
        // appears.
        if(SysUtils.Arrays.isEmpty(lockUsers)) {
            updateListDatas(listData);
            return;
        }
        for (int i = 0; i < lockUsers.length; i++) {
            // Entries cleared by sendCmd, or otherwise invalid, are left out.
            if (lockUsers[i] == null || !lockUsers[i].isValid()) {
                continue;
            }
            HmLockUserData data = new HmLockUserData();
            data.userId = lockUsers[i].getUserId();
            data.userName = getLockUserName(lockUsers[i]);
            // All items share one listener, which opens the dialog for that item's userId.
            data.mItemClickListener = mItemClickListener;
            listData.add(data);
        }

        updateListDatas(listData);
    }

    /**
     * The selection comes back as the item's text and is matched against the same strings, so the
     * labels must stay distinct.
     */
    private void showStripDialog(final int userId) {
        // 显示一个长列表
        StripDialogFragment dialogFragment;
        dialogFragment = DialogFactory.buildStripDialog("",
                new String[]{ThemeManager.getString(R.string.bsvw_modify_name), ThemeManager.getString(R.string.bsvw_modify_pwd), ThemeManager.getString(R.string.hmck_delete_user)},
                new int[]{ThemeManager.getColor(R.color.comm_main), ThemeManager.getColor(R.color.comm_main), ThemeManager.getColor(R.color.comm_red)});
        dialogFragment.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String selected) {
                dialogFragment.dismiss();
                if(ThemeManager.getString(R.string.bsvw_modify_name).equals(selected)) {
                    HmLockModifyUserFragment.showThisPage(HmLockUserListFragment.this, mHandle,userId, 1);
                } else if(ThemeManager.getString(R.string.bsvw_modify_pwd).equals(selected)) {
                    HmLockModifyUserFragment.showThisPage(HmLockUserListFragment.this, mHandle,userId, 2);
                } else if(ThemeManager.getString(R.string.hmck_delete_user).equals(selected)) {
                    // Without admin permission the delete is dropped with no message.
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    mCmdHandler.onHappened(KEY_CMD_DEL_USER, userId);
                }
            }
        });
        dialogFragment.show(this);
    }

    /**
     * Fallback order: the user's own name, then the dictionary value for the device serial and the
     * user's dict id, then the user id formatted with the "00" pattern inside
     * hmck_user_desc_format.
     */
    private String getLockUserName(ClibHmLockUser lockUser) {
        final String name =  lockUser.getName();
        if (!SysUtils.Text.isEmpty(name)) {
            return name;
        }

        final String dictValue = ShareData.sExtDataManager.getDictValue(mMcbHmLockSlave.getSn(), lockUser.getDictId());
        if (!SysUtils.Text.isEmpty(dictValue)) {
            return dictValue;
        }

        return SysUtils.Text.format(ThemeManager.getString(R.string.hmck_user_desc_format),
                SysUtils.Format.formatFloat("00", lockUser.getUserId()));
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, errType);
        switch (eventType) {
            case 1:
            case 2:
            case 3:
            case 4:
                // These events refresh through the command handler, which reloads the device.
                mCmdHandler.doCmdRefresh();
                break;
            // 管理员密码无效
            case 1716:
                HmLockAdminPwdFragment.showThisPage(getContext(), mHandle, 2);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onEmptyViewClick() {
        super.onEmptyViewClick();
        // Only when a lock device is available are the user counts read.
        if (initDatas()) {
            // 显示添加用户的界面
            final int maxUserNum = mMcbHmLockSlave.getMaxUserNum();
            // Creation is allowed only below the limit; for example, with a maximum of 10 and 10
            // users the tip shows 10.
            if (mMcbHmLockSlave.getUserNum() < maxUserNum) {
                HmLockCreateUserFragment.showThisPage(this, mHandle);
            } else {
                AlertToast.showAlert(getContext(), SysUtils.Text.format(ThemeManager.getString(R.string.hmck_max_user_tips), maxUserNum));
            }
        }
    }

    private IItemClickListener<HmLockUserData> mItemClickListener = new IItemClickListener<HmLockUserData>() {
        @Override
        public void onItemClick(View view, HmLockUserData itemData) {
            // 点击列表项，弹出操作选项框
            showStripDialog(itemData.userId);
        }
    };
}
