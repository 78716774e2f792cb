/*
 * Shows a list page for binding other lock users to the user at mIndex (add mode) or for viewing
 * and unbinding that user's linked users (edit mode). showThisPage packs the arguments into a
 * bundle, initField reads them back and sets the title bar, and initDatas resolves the device from
 * mHandle. refreshPageUi filters the device's user list by lock type and mode into mDataSource. In
 * add mode, row taps build up mSelectedIndex and the save button sends one bind request per
 * selected user; in edit mode, the delete button sends an unbind request after confirmation.
 * Events are registered on resume and unregistered on pause, and bind or unbind result events show
 * alerts and rebuild the list.
 */
package com.galmevo.htllock.ui;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.htllock.HtlLockEventMapper;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibBindParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.htllock.ui.data.HtlLockItemData;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HtlLockUserRelationFragment extends BaseListFragment implements KitEventHandler {
    /**
     * The bundle keys written by showThisPage and read back in initField.
     */
    private static final String      KEY_USER_LOCK_TYPE = "hf.k.user.lockType";
    private static final String      KEY_USER_INDEX = "hf.k.user.index";
    private static final String      KEY_PAGE_ACTION_TYPE = "hf.k.page.actionType";
    /**
     * Page modes passed through showThisPage; they choose the title, the title bar buttons and
     * which users refreshPageUi lists.
     */
    public static final int          ACTION_TYPE_ADD = 1;
    public static final int          ACTION_TYPE_EDIT = 2;

    /**
     * Set by initDatas and used by refreshPageUi, the save and unbind handlers and onCompatResume,
     * so initDatas must succeed before these run.
     */
    private HtlLockSlave             mHtlLockSlave = null;

    /**
     * Tracks whether the save button is on the title bar, so it is added once when the first user
     * is selected and not added again for later selections.
     */
    private boolean                  mAddedTitle = false;
    /**
     * Only users whose getLockType equals this value are listed.
     */
    private byte                     mLockType = 0;
    /**
     * The user whose relations this page edits; it is sent as the parent index in every bind and
     * unbind request.
     */
    private short                    mIndex = 0;
    private int                      mActionType = ACTION_TYPE_ADD;
    /**
     * User indices picked in add mode. The set outlives refreshPageUi rebuilds, so checked marks
     * are restored from it each time the list is rebuilt.
     */
    private Set<Integer>             mSelectedIndex = new HashSet<>();
    private List<HtlLockItemData>    mDataSource = new ArrayList<>();

    /**
     * Tap handler for add-mode rows. The set is updated from the row's old checked state, and the
     * flag is flipped afterwards; swapping these steps would reverse which users end up selected.
     */
    private IItemClickListener<BaseHolderData> mSelectItemListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            if (!(data instanceof HtlLockItemData)) {
                return;
            }
            HtlLockItemData lockItemData = (HtlLockItemData) data;

            if (lockItemData.checked) {
                // extraObj holds the user index that refreshPageUi stored, so the set and the rows
                // use the same key.
                mSelectedIndex.remove((Integer) lockItemData.extraObj);
            } else {
                mSelectedIndex.add((Integer) lockItemData.extraObj);
            }

            // 保存按钮
            if (mSelectedIndex.isEmpty()) {
                // Clearing every right-side button is enough here because add mode puts only the
                // save button on that side.
                mCtrlBarHelper.clearRightAdded();
                mAddedTitle = false;
            } else if (!mAddedTitle) {
                mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, mSaveListener);
                mAddedTitle = true;
            }

            lockItemData.checked = !lockItemData.checked;
            lockItemData.notifyDataChanged();
        }
    };

    /**
     * Edit-mode delete button handler; it acts only when the clicked view's tag is an
     * HtlLockItemData and passes that row to the confirmation dialog.
     */
    private View.OnClickListener mDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof HtlLockItemData) {
                showDeleteDialog((HtlLockItemData) object);
            }
        }
    };

    /**
     * Sends one bind request per selected user, reusing a single ClibBindParam and changing only
     * its child index. For example, with mIndex 4 and selection {3, 5}, it sends (4, 3) and then
     * (4, 5). A zero return calls finish(), but the loop still goes on and sends the remaining
     * requests.
     */
    private View.OnClickListener mSaveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without admin permission nothing is sent and the page stays open.
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }
            ClibBindParam bindParam = new ClibBindParam();
            bindParam.setIndex(mIndex);
            for (Integer subIndex : mSelectedIndex) {
                bindParam.setChildIndex(subIndex.shortValue());
                int ret = mHtlLockSlave.ctrlSetBind(bindParam);
                Log.Tools.i("control bind user manage,the params : %s,ret=%d", bindParam.toString(), ret);
                if (ret == 0) {
                    // 控制成功
                    finish();
                }
            }
        }
    };

    /**
     * Opens this fragment in a SimpleActivity. The device handle goes under "bf.k.handle", and the
     * user index, lock type and action type go under this class's own keys.
     */
    public static void showThisPage(BaseFragment fragment, int handle, short index, byte lockType, int actionType) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        // 设备句柄
        bundle.putInt("bf.k.handle", handle);
        bundle.putByte(KEY_USER_LOCK_TYPE, lockType);
        bundle.putShort(KEY_USER_INDEX, index);
        bundle.putInt(KEY_PAGE_ACTION_TYPE, actionType);
        SimpleActivity.startFragment(fragment.getContext(), HtlLockUserRelationFragment.class, bundle);
    }

    @Override
    protected void initField() {
        // An action type that is neither ADD nor EDIT leaves the title unset and adds no buttons.
        Bundle bundle = mExtra;
        mIndex = bundle.getShort(KEY_USER_INDEX);
        mLockType = bundle.getByte(KEY_USER_LOCK_TYPE);
        mActionType = bundle.getInt(KEY_PAGE_ACTION_TYPE);

        if (mActionType == ACTION_TYPE_ADD) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.bsvw_comm_add));
        } else if (mActionType == ACTION_TYPE_EDIT) {
            mCtrlBarHelper.setTitle(getEditTitle());
            // In edit mode, the Add button opens a new add page for the same user and lock type,
            // then closes this page so only one relation page stays on the stack.
            mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_add, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到添加界面
                    showThisPage(HtlLockUserRelationFragment.this, mHandle, mIndex, mLockType, ACTION_TYPE_ADD);
                    // 退出当前界面
                    finish();
                }
            });
        }
    }

    /**
     * Builds the edit title from the lock type name followed by the word for edit. The lock type
     * is moved into the top four bits of a short before lookup; for example, mLockType 2 becomes
     * 0x2000.
     */
    private String getEditTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append(HtlLockHelper.parseLockType((short) (mLockType << 12)));
        // 非中文时加空格
        if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            sb.append(" ");
        }
        sb.append(ThemeManager.getString(R.string.bsvw_comm_edit));
        return sb.toString();
    }

    @Override
    protected boolean initDatas() {
        // Returns false, leaving mHtlLockSlave unchanged, when the handle does not resolve to an
        // HtlLockSlave. Event 4 calls this again before refreshing.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev == null || !(baseDev instanceof HtlLockSlave)) {
            return false;
        } else {
            mHtlLockSlave = (HtlLockSlave) baseDev;
            return true;
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // 注册界面事件监听
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 1100, 1199);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHtlLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        // 取消注册界面事件监听
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initView() {
        super.initView();

        // Draws separators in the gray theme color between rows.
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext());
        decoration.setLineColor(ThemeManager.getColor(R.color.comm_grayer));
        setItemDecoration(decoration);

        // 设置背景图
        setBackgroundImage(R.drawable.hlck_page_bg);
        // 设置列表为空时的图标和文字颜色
        setEmptyListImageColor(0xCCFFFFFF, PorterDuff.Mode.SRC_IN);
        setEmptyListTextColor(0xCCFFFFFF);
    }

    @Override
    public void refreshPageUi() {
        // When the device returns no users (null or an empty array), the list is not touched and
        // keeps its previous contents.
        super.refreshPageUi();
        // 检查设备是否离线
        checkDevOffline(mHtlLockSlave);

        // 获取用户信息列表
        ClibUserManage[] userManages = mHtlLockSlave.getUserManages();
        if (userManages != null && userManages.length > 0) {
            mDataSource.clear();
            for (ClibUserManage userManage : userManages) {
                // 只显示与当前锁类型一致的有效用户
                if (userManage.isDataValid() && userManage.getLockType() == mLockType) {
                    // Each row stores the user index in extraObj; the tap and delete handlers read
                    // it back as the child index.
                    HtlLockItemData itemData = new HtlLockItemData();
                    itemData.title = HtlLockHelper.parseLockTypeID(userManage.getCreateId());
                    itemData.extraObj = userManage.getIndex();
                    itemData.iconRid = HtlLockHelper.getIdTypeIcon(userManage.getIdType());
                    if (mActionType == ACTION_TYPE_ADD) {
                        // 添加界面只显示未关联的其他用户
                        if (userManage.isUnRelationUserObj() && userManage.getIndex() != mIndex) {
                            // 添加界面，如果已选择，添加选中标志
                            itemData.checked = (mSelectedIndex.contains(userManage.getIndex()));
                            itemData.mItemClickListener = mSelectItemListener;
                            mDataSource.add(itemData);
                        }
                    } else if (mActionType == ACTION_TYPE_EDIT) {
                        // Example with mIndex 4: a user 7 whose parent is 4 is listed unchecked
                        // with a delete button. User 4 itself is listed and checked if its own
                        // parent index is 4.
                        if (userManage.getParentIndex() == mIndex) {
                            // 编辑界面显示关联到当前用户的项
                            itemData.checked = (userManage.getIndex() == mIndex);
                            itemData.mDeleteListener = mDeleteListener;
                            mDataSource.add(itemData);
                        }
                    }
                }
            }

            updateListDatas(mDataSource);
        }
    }

    /**
     * Asks for confirmation, then, for admins only, unbinds the row's user from mIndex. A rejected
     * request keeps the row and shows the failure alert.
     */
    private void showDeleteDialog(final HtlLockItemData lockData) {
        MsgDialogFragment dialogFragment = DialogFactory.buildMsgDialog(ThemeManager
                .getString(R.string.hlck_lock_delete_tip) , 0);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                ClibBindParam bindParam = new ClibBindParam();
                bindParam.setIndex(mIndex);
                bindParam.setChildIndex(((Integer) lockData.extraObj).shortValue());
                int ret = mHtlLockSlave.ctrlSetUnbind(bindParam);
                Log.Tools.i("control unbind the user manage : " + ret);
                // The row is removed locally only when the unbind request was accepted. Events
                // 1111 and 1112 later rebuild the list from the device.
                if (ret != 0) {
                    showAlert(ThemeManager.getString(R.string.hlck_tip_unbind_fail));
                    return;
                }
                mDataSource.remove(lockData);
                updateListDatas(mDataSource);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, event, handle, err);

        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                if (initDatas()) {
                    refreshPageUi();
                }
                break;
            default:
                switch (event) {
                    // Unbind results rebuild the list from the device, so the local removal done
                    // in showDeleteDialog is replaced with fresh data. Bind results only show an
                    // alert.
                    case HtlLockEventMapper.HTL_UNBIND_OK:
                        showAlert(ThemeManager.getString(R.string.hlck_tip_unbind_success));
                        if (initDatas()) {
                            refreshPageUi();
                        }
                        break;
                    case HtlLockEventMapper.HTL_UNBIND_FAIL:
                        showAlert(ThemeManager.getString(R.string.hlck_tip_unbind_fail));
                        if (initDatas()) {
                            refreshPageUi();
                        }
                        break;
                    case HtlLockEventMapper.HTL_BIND_OK:
                        showAlert(ThemeManager.getString(R.string.hlck_tip_bind_success));
                        break;
                    case HtlLockEventMapper.HTL_BIND_FAIL:
                        showAlert(ThemeManager.getString(R.string.hlck_tip_bind_fail));
                        break;
                }
                break;
        }
    }
}
