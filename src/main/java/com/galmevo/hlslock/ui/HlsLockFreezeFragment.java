/*
 * Lets the user freeze or unfreeze each key of one lock user. showThisPage opens the page with the
 * device handle and user id; initField reads the id back, and initDatas finds the slave and that
 * user. refreshPageUi builds a list with a header row plus one UserFreezeData row per key. Tapping
 * a row flips its status only in the list. Nothing reaches the device until back is pressed:
 * saveFreezeData then compares each row with the key's current freeze flag and sends
 * configFreezeUser only for rows that differ.
 */
package com.galmevo.hlslock.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockKey;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.hlslock.ui.data.UserFreezeData;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户冻结页面
 */
public class HlsLockFreezeFragment extends BaseListFragment implements KitEventHandler{
    /**
     * Bundle key under which showThisPage stores the user id and initField reads it back.
     */
    private static final String KEY_USER_ID = "key.user.id";

    // 用户ID
    private short mUserId;
    // 钜锁从设备
    private HlsLockSlave mHlsLockSlave;
    // 钜锁用户
    private ClibHlsLockUser mLockUser;
    // 数据源
    private List<BaseHolderData> mDataSource = new ArrayList<>();

    public static void showThisPage(Context context, int handle, short userId) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        // Stored with putShort so that the getShort call in initField reads the same type.
        args.putShort(KEY_USER_ID, userId);
        SimpleActivity.startFragment(context, HlsLockFreezeFragment.class, args);
    }

    @Override
    protected void initField() {
        mUserId = mExtra.getShort(KEY_USER_ID);
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlsl_freeze_title));
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof HlsLockSlave)) {
            return false;
        }
        mHlsLockSlave = (HlsLockSlave) baseDev;
        // If no user matches mUserId, initDatas returns false; refreshPageUi and saveFreezeData
        // use mLockUser without a null check.
        mLockUser = mHlsLockSlave.findLockUser(mUserId);
        return mLockUser != null;
    }

    @Override
    protected void initView() {
        super.initView();
        // 设置分割线
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected int getLPadding() {
                return ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            }

            @Override
            protected boolean isSameHolder(BaseHolder<?> holder1, RecyclerView.ViewHolder holder2) {
                // Any two freeze rows count as the same holder kind; any other pair falls back to
                // the base check.
                if (holder1 instanceof UserFreezeData.UserFreezeHolder && holder2 instanceof  UserFreezeData.UserFreezeHolder) {
                    return true;
                } else {
                    return super.isSameHolder(holder1, holder2);
                }
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHlsLockSlave);

        // Clearing first keeps rows from piling up across refreshes; otherwise duplicate rows
        // would show in the list and be saved again in saveFreezeData.
        mDataSource.clear();

        // 头部
        SimpleTextData headerData = new SimpleTextData();
        // The header title comes from the user's id name for this device's sn.
        headerData.title = mLockUser.getIdName(mHlsLockSlave.getSn());
        mDataSource.add(headerData);
        // 钥匙冻结数据
        ClibHlsLockKey[] keys = mLockUser.getKeys();
        // A null or empty key array leaves only the header row.
        if (!SysUtils.Arrays.isEmpty(keys)) {
            for (ClibHlsLockKey key : keys) {
                UserFreezeData freezeData = new UserFreezeData();
                freezeData.mLockType = key.getKeyType();
                // Each row starts from the device's current flag, so before any tap it matches
                // isKeyFreeze and saving sends nothing.
                freezeData.mLockFreeze = key.isFreezed();
                freezeData.mItemClickListener = mItemClickListener;
                mDataSource.add(freezeData);
            }
        }

        updateListDatas(mDataSource);
    }

    private IItemClickListener<UserFreezeData> mItemClickListener = new IItemClickListener<UserFreezeData>() {
        @Override
        public void onItemClick(View view, UserFreezeData data) {
            // changeStatus only edits the row data; the device is updated later, in
            // saveFreezeData, when back is pressed.
            data.changeStatus();
        }
    };

    @Override
    public boolean onBackPressed() {
        // Saving runs before the base back handling, and the base handler's result is returned
        // unchanged.
        saveFreezeData();
        return super.onBackPressed();
    }

    /**
     * Returns the freeze flag of the first key whose type matches. If the keys are empty or none
     * match it returns false, so such a row is saved only when it is set to frozen.
     */
    private boolean isKeyFreeze(byte keyType) {
        ClibHlsLockKey[] keys = mLockUser.getKeys();
        if (!SysUtils.Arrays.isEmpty(keys)) {
            for (ClibHlsLockKey lockKey : keys) {
                if (lockKey.getKeyType() == keyType) {
                    return lockKey.isFreezed();
                }
            }
        }

        return false;
    }

    private void saveFreezeData() {
        for (BaseHolderData data : mDataSource) {
            if (data instanceof UserFreezeData) {
                UserFreezeData fData = (UserFreezeData) data;
                // 仅当冻结状态不一致的时候才保存
                boolean lastFreezed = isKeyFreeze(fData.mLockType);
                // This is an exclusive-or of the two flags. For example, a frozen row over an
                // unfrozen key sends (userId, type, true), while two frozen flags send nothing.
                if ((fData.mLockFreeze && !lastFreezed)
                        || (!fData.mLockFreeze && lastFreezed)) {
                    // 保存冻结数据
                    int ret = mHlsLockSlave.configFreezeUser(mUserId, fData.mLockType, fData.mLockFreeze);
                    Log.Fragment.d("config user freeze id = %d, lock_type = %d, lock_freeze = %s, ret = %d.",
                            mUserId, fData.mLockType, fData.mLockFreeze, ret);
                }
            }
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Only the 0–99 event range is used here, from both the slave and its master handle.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHlsLockSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onKitEventReceived(int eventID, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventID, handle, errType);
        switch (eventID) {
            case 1:
            case 2:
            case 3:
            case 4:
                checkDevOffline();
                break;
        }
    }
}
