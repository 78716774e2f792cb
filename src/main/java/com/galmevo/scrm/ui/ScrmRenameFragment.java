/*
 * Lists every key as a row with its side icon and current name for editing. refreshPageUi builds
 * one row per icon entry from the slave's keys. The right title button runs onClickComplete,
 * which, for admins, writes each row whose output text differs from its input text and then closes
 * the page.
 */
package com.galmevo.scrm.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.scrm.R;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleKeyRenameData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc : 无线双色按键-重命名
 */
public class ScrmRenameFragment extends BaseListFragment {

    private ScrmSlave mSlave;
    private List<SimpleKeyRenameData> mHolderDataList = new ArrayList<>();

    /**
     * Icons in top, right, bottom, left order; the array length sets the row count and key id =
     * index + 1.
     */
    private int[] mKeyIconArray;

    /**
     * Starts this page in SimpleActivity with the device handle under "bf.k.handle".
     */
    public static void showThisPage(Context context, int handle) {
        Bundle extra = new Bundle();
        extra.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context, ScrmRenameFragment.class, extra);
    }

    @Override
    protected void initField() {
        // The keyboard starts hidden and the window resizes when it opens.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mKeyIconArray = new int[]{R.drawable.scrm_ic_ctrl_btn_top, R.drawable.scrm_ic_ctrl_btn_right,
                R.drawable.scrm_ic_ctrl_btn_bottom, R.drawable.scrm_ic_ctrl_btn_left};
    }

    @Override
    protected boolean initDatas() {
        ScrmSlave slave = (ScrmSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (slave != null) {
            mSlave = slave;
        }

        return mSlave != null ? true : false;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(getStringSafely(R.string.bsvw_comm_rename));
        setItemDecoration(new SimpleItemDecoration(getContext()));//自定义分割线
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_complete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickComplete();
            }
        });
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Cleared before the slave check, so a missing slave leaves an empty list rather than
        // stale rows.
        mHolderDataList.clear();
        if (mSlave == null) {
            return;
        }

        // Ids run 1 to 4; a missing or invalid key gets an empty name, so the scrm_ctrl_not_name
        // hint shows.
        for (byte i = 1; i <= mKeyIconArray.length; i++) {
            //遍历所有按键, 初始化按键id名称和图标
            CLibScrmKey key = mSlave.getKey(i);
            SimpleKeyRenameData holderData = new SimpleKeyRenameData(i, mKeyIconArray[i - 1],
                    key != null && key.mIsValid ? key.mName : "");
            holderData.mHintText = getStringSafely(R.string.scrm_ctrl_not_name);
            mHolderDataList.add(holderData);
        }
        updateListDatas(mHolderDataList);
    }

    private void onClickComplete() {
        if (mSlave == null) {
            return;
        }

        // Without admin level no names are written and the page stays open.
        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
            return;
        }

        for (SimpleKeyRenameData holderData : mHolderDataList) {
            // Rows whose mInputText and mOutputText compare equal are not written; finish runs
            // whatever setKeyName returns.
            if (0 != SysUtils.Text.compareTo(holderData.mInputText, holderData.mOutputText)) {
                //名称有变化, 设置新名称
                mSlave.setKeyName(holderData.mId, holderData.mOutputText);
            }
        }

        finish();
    }
}
