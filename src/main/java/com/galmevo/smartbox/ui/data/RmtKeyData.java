package com.galmevo.smartbox.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.swipe.BaseSwipeHolder;

/**
 * Row of one key of a bound remote: its local name, else "key n". It swipes to unbind the key.
 */
public class RmtKeyData extends BaseHolderData {
    /** 所属遥控器 */
    public RmtGroupData mRmtData;
    /** 按键 */
    public int mKeyId;
    /** 本地名称 */
    public String mName;
    /** 是否该遥控器的最后一个按键 */
    public boolean isLast;

    /** Name shown for the key. */
    public String getShowName() {
        return mName == null || mName.isEmpty()
                ? ThemeManager.getString(R.string.sbox_rmt_key_name, mKeyId + 1) : mName;
    }

    @Override
    public int getLayoutId() {
        return R.layout.sbox_list_item_rmt_key;
    }

    public static class RmtKeyHolder extends BaseSwipeHolder<RmtKeyData> {
        private TextView mTvName;
        private View mVLine;

        public RmtKeyHolder(View itemView) {
            super(itemView);
            mTvName = findViewById(R.id.sbox_tv_key_name);
            mVLine = findViewById(R.id.sbox_v_key_line);
        }

        @Override
        public void onBindView(RmtKeyData bindData, int position) {
            super.onBindView(bindData, position);
            mTvName.setText(bindData.getShowName());
            // the last key closes its remote's block with a full line
            mVLine.setVisibility(bindData.isLast ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
