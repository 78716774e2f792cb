package com.galmevo.smartbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.smartbox.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

/**
 * Row of a remote bound to a line of the smart box: its local name, else its serial number. It
 * swipes to unbind; its key rows (RmtKeyData) follow it.
 */
public class RmtGroupData extends BaseHolderData {
    /** 遥控器序列号 */
    public int mRmtId;
    /** 本地名称, 空时显示序列号 */
    public String mName;

    /** Name shown for the remote. */
    public String getShowName() {
        return mName == null || mName.isEmpty() ? UiUtils.Dev.getFormatNum(mRmtId) : mName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sbox_list_item_rmt_group;
    }

    public static class RmtGroupHolder extends BaseSwipeHolder<RmtGroupData> {
        private TextView mTvName;

        public RmtGroupHolder(View itemView) {
            super(itemView);
            mTvName = findViewById(R.id.sbox_tv_rmt_name);
        }

        @Override
        public void onBindView(RmtGroupData bindData, int position) {
            super.onBindView(bindData, position);
            mTvName.setText(bindData.getShowName());
        }
    }
}
