/*
 * Holds one lock user's id and name for a list row; the holder shows only the name.
 */
package com.galmevo.hmlock.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.hmlock.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 门锁用户列表项: 用户Id 和 显示名, a tap goes to mItemClickListener
 */
public class HmLockUserData extends BaseHolderData {
    public int userId;
    public String userName;

    @Override
    public int getLayoutId() {
        return R.layout.hmck_list_user_item;
    }

    public static class HmLockUserHolder extends BaseHolder<HmLockUserData> {
        private TextView mTvName;

        public HmLockUserHolder(View itemView) {
            super(itemView);
            mTvName = findViewById(R.id.hmck_user_item_name);
        }

        @Override
        public void onBindView(HmLockUserData data, int position) {
            super.onBindView(data, position);
            // userId stays on the data for whoever handles the tap and is not displayed.
            mTvName.setText(data.userName);
        }
    }
}
