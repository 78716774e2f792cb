/*
 * Lets the user pick a picture for one lock user and sends the choice to the lock. showThisPage
 * opens the page for a result, passing the handle and the user index. initDatas finds the lock and
 * the valid user with that index, and fails if either is missing. refreshPageUi fills a
 * three-column grid with every user icon except the first and marks the user's current picture.
 * Clicking an item moves the single check mark. Save sends the checked picture ID to the lock and
 * finishes with that ID as the result, or with 0 when nothing is checked or the lock returns an
 * error.
 */
package com.galmevo.htllock.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;
import com.galmevo.htllock.data.ClibSetPicParam;
import com.galmevo.htllock.data.ClibUserManage;
import com.galmevo.htllock.dev.HtlLockSlave;
import com.galmevo.htllock.helper.HtlLockIconManager;
import com.galmevo.htllock.ui.data.HtlLockIconData;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description : 智能锁选择图片
 */
public class HtlLockChoseIconFragment extends BaseListFragment implements IItemClickListener<BaseHolderData> {
    /**
     * Bundle key for the user index, written by showThisPage and read in initField.
     */
    private static final String KEY_USER_INDEX  = "hf.k.index";
    /**
     * 锁对象
     */
    private HtlLockSlave mHtlLockSlave = null;
    /**
     * 所有的锁图片
     */
    private int[] mUserIcons = null;
    /**
     * 当前用户的索引id
     */
    private int mIndex = 0;
    /**
     * 当前用户
     */
    private ClibUserManage mUserManage = null;
    /**
     * 数据源
     */
    private List<HtlLockIconData> mDataSource = new ArrayList<>();

    /**
     * 选择图片
     * @param fragment 上下文对象
     * @param handle 设备句柄
     * @param index 用户索引
     * @param reqCode 请求码
     */
    public static void showThisPage(BaseFragment fragment, int handle, int index, int reqCode) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt("bf.k.handle", handle);
        bundle.putInt(KEY_USER_INDEX, index);
        SimpleActivity.startFragmentForResult(fragment, HtlLockChoseIconFragment.class, bundle, reqCode);
    }

    @Override
    protected void initField() {
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.hlck_icon_choose));
        }
        mIndex = mExtra.getInt(KEY_USER_INDEX);
        int[] allUserIcons = HtlLockIconManager.getUserIcons();
        // 不包括0
        mUserIcons = new int[allUserIcons.length - 1];
        System.arraycopy(allUserIcons, 1, mUserIcons, 0, mUserIcons.length);
        // 标题栏右边的save
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSave();
            }
        });
    }

    /**
     * 控制用户图片
     */
    private void onClickSave() {
        // 寻找选中的图片
        int picId = 0;
        // Only the first checked item is used; onItemClick and refreshPageUi keep at most one item
        // checked.
        for (HtlLockIconData data : mDataSource) {
            if (data.checked) {
                picId = data.index;
                break;
            }
        }
        // Picture IDs start at 1, so 0 means nothing was checked and nothing is sent to the lock.
        if (picId > 0) {
            ClibSetPicParam setPicParam = new ClibSetPicParam();
            setPicParam.setIndex((short)mIndex);
            setPicParam.setPicId((short)picId);
            // Relies on initDatas having set mHtlLockSlave and mIndex; any nonzero return is
            // treated as failure.
            int error = mHtlLockSlave.ctrlUserPic(setPicParam);
            Log.Tools.i("control user icon, icon = %d,ret = %d.", picId, error);
            if (error != 0) {
                // The result code is the picture ID itself, so 0 stands for both no change and
                // failure.
                setResult(0, null);
                showAlert(ThemeManager.getString(R.string.hlck_icon_change_fail));
            } else {
                setResult(picId, null);
            }
        } else {
            setResult(0, null);
        }
        finish();
    }

    @Override
    protected boolean initDatas() {
        boolean res = false;
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns true only when both the lock and a valid user entry whose index equals mIndex
        // are found.
        if (dev != null && dev instanceof HtlLockSlave) {
            mHtlLockSlave = (HtlLockSlave) dev;
            ClibUserManage[] allManages = mHtlLockSlave.getUserManages();
            if (allManages != null && allManages.length > 0) {
                for (ClibUserManage userManage : allManages) {
                    if (userManage.isDataValid() && userManage.getIndex() == mIndex) {
                        mUserManage = userManage;
                        break;
                    }
                }
            }
            res = mUserManage != null;
        }
        return res;
    }

    @Override
    protected void initView() {
        super.initView();
        // Three icons per row.
        setLayoutManager(new GridLayoutManager(getContext(), 3));
        setItemDecoration(new SimpleItemDecoration(getContext()));
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        mDataSource.clear();
        for (int i = 0; i < mUserIcons.length; i++) {
            HtlLockIconData data = new HtlLockIconData();
            data.userIcon = mUserIcons[i];
            // The same i + 1 mapping as in initField, so each item's index is the picture ID sent
            // on save.
            data.index = i + 1;
            // Pre-checks the icon whose ID equals the user's current picture. If that picture is 0
            // or outside the list, no item starts checked.
            data.checked = data.index == mUserManage.getPicId();
            data.mItemClickListener = this;
            mDataSource.add(data);
        }
        updateListDatas(mDataSource);
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        if (holderData instanceof HtlLockIconData) {
            // 查询当前选择
            HtlLockIconData newData = (HtlLockIconData) holderData;
            for (HtlLockIconData data : mDataSource) {
                // Clears the previous check before marking the new item, so only one stays
                // checked. Clicking the item that is already checked skips this loop and simply
                // refreshes that item.
                if (data.index != newData.index && data.checked) {
                    data.checked = false;
                    data.notifyDataChanged();
                    break;
                }
            }
            newData.checked = true;
            newData.notifyDataChanged();
        }
    }
}
