/*
 * Holds the data of one key row, its type and freeze flag. The holder shows the type text from
 * HlsLockHelper and a check box mirroring the flag, and changeStatus flips the flag and rebinds
 * the row.
 */
package com.galmevo.hlslock.ui.data;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galmevo.hlslock.R;
import com.galmevo.hlslock.impl.HlsLockHelper;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 用户的一把钥匙(密码/指纹/卡)及其冻结状态; a tap flips the state on the row only
 */
public class UserFreezeData extends BaseHolderData {
    /** 钥匙类型, 见 {@link HlsLockHelper#parseLocType(byte)} */
    public byte mLockType;
    /** 是否冻结 */
    public boolean mLockFreeze;

    @Override
    public int getLayoutId() {
        return R.layout.hlsl_item_user_freeze;
    }

    /**
     * 切换冻结状态并刷新行
     */
    public void changeStatus() {
        mLockFreeze = !mLockFreeze;
        // mHolder is null while the row is not bound; the flipped flag then shows at the next
        // bind.
        if (mHolder != null) {
            mHolder.notifyDataChanged();
        }
    }

    public static class UserFreezeHolder extends BaseHolder<UserFreezeData> {
        private TextView mTvType;
        private CheckBox mCbFreeze;

        public UserFreezeHolder(View itemView) {
            super(itemView);
            mTvType = findViewById(R.id.hlsl_freeze_item_type);
            mCbFreeze = findViewById(R.id.hlsl_freeze_item_check);
        }

        @Override
        public void onBindView(UserFreezeData data, int position) {
            super.onBindView(data, position);
            mTvType.setText(HlsLockHelper.parseLocType(data.mLockType));
            // Set on every bind, so a recycled view never keeps the check state of the row it
            // showed before.
            mCbFreeze.setChecked(data.mLockFreeze);
        }
    }
}
