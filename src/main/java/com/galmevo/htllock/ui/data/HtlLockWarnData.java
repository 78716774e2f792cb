/*
 * Row data and holder for one alarm record. The holder finds its two views once and on each bind
 * shows the record time and the alarm text.
 */
package com.galmevo.htllock.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.htllock.R;
import com.galmevo.htllock.helper.HtlLockHelper;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 告警记录: 时间 和 告警说明
 */
public class HtlLockWarnData extends BaseHolderData {
    public int timestamp;
    public String title;
    public ClibMcbHisRecdItem orgItem;

    @Override
    public int getLayoutId() {
        return R.layout.hlck_list_warn_item;
    }

    public static final class HtlLockWarnHolder extends BaseHolder<HtlLockWarnData> {
        private TextView mTxtTime;
        private TextView mTxtTitle;

        public HtlLockWarnHolder(View itemView) {
            super(itemView);
            mTxtTime = findViewById(R.id.txt_item_time);
            mTxtTitle = findViewById(R.id.txt_item_title);
        }

        @Override
        public void onBindView(HtlLockWarnData data, int position) {
            super.onBindView(data, position);
            // Uses the same timestamp formatter as door records, so times look alike in both
            // lists.
            mTxtTime.setText(HtlLockHelper.parseHisTimestamp(data.timestamp));
            // A null title is shown as an empty string, which also clears text left from a reused
            // row.
            mTxtTitle.setText(SysUtils.Text.stringNotNull(data.title));
        }
    }
}
