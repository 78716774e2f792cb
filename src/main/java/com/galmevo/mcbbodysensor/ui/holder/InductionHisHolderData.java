/*
 * One item of the horizontal history strip. mIsDate picks one of two layouts, yet a single holder
 * serves both, so each layout must contain the bdsr_his_item_time view that the holder fills with
 * mTime.
 */
package com.galmevo.mcbbodysensor.ui.holder;

import android.view.View;
import android.widget.TextView;

import com.galmevo.mcbbodysensor.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 人体传感器控制页横向历史条的一项: 日期头或一次检测的时间
 */
public class InductionHisHolderData extends BaseHolderData {
    /** true: 日期头, false: 检测时间 */
    public boolean mIsDate;
    /** 日期或 HH:mm */
    public String mTime;

    @Override
    public int getLayoutId() {
        // Example: mIsDate true gives the date layout and false the time layout; the holder code
        // is the same for both.
        return mIsDate ? R.layout.bdsr_item_his_date : R.layout.bdsr_item_his_time;
    }

    public static class InductionHisHolder extends BaseHolder<InductionHisHolderData> {
        private TextView mTvTime;

        public InductionHisHolder(View itemView) {
            super(itemView);
            mTvTime = (TextView) findViewById(R.id.bdsr_his_item_time);
        }

        @Override
        public void onBindView(InductionHisHolderData data, int position) {
            super.onBindView(data, position);
            mTvTime.setText(data.mTime);
        }
    }
}
