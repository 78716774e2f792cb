/*
 * Supplies one timer list row of line on/off toggles: the data carries the line count, the current
 * mask and a click listener, and the holder feeds them to a SmartboxTimerAttacher built on the
 * row's line kit layout.
 */
package com.galmevo.smartbox.ui.data;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.smartbox.R;
import com.galmevo.smartbox.ui.SmartboxTimerAttacher;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

public class TimerOnOffStatData extends BaseHolderData {
    private static final int LINE_TWO = 2;

    public int mLineNum;
    public int mOnoffStat;
    public boolean isStyleWhite;
    public SmartboxTimerAttacher.SmartboxItemClickListener mItemClickListener;

    @Override
    public int getLayoutId() {
        return R.layout.sbox_layout_timer_onoff_item;
    }


    public static class TimerOnOffStatHolder extends BaseHolder<TimerOnOffStatData> {

        private RelativeLayout mLayoutLine = null;
        private TextView mTvTitle = null;
        private SmartboxTimerAttacher mTimerAttacher;

        public TimerOnOffStatHolder(View itemView) {
            super(itemView);
            mTvTitle = (TextView) findViewById(R.id.sbox_tv_timer_line_title);
            mLayoutLine = (RelativeLayout) findViewById(R.id.sbox_line_kit_layout);
        }

        @Override
        public void onBindView(TimerOnOffStatData data, int pos) {
            super.onBindView(data, pos);
            // 只初始化一次
            if (mTimerAttacher == null) {
                mTimerAttacher = new SmartboxTimerAttacher(mLayoutLine);
                mTimerAttacher.buildAttacher();
            }
            // Height is set on every bind because a reused row may have shown another line count:
            // 3 or 4 lines take the two-row dimension, and 1 or 2 lines take the one-row
            // dimension.
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            if (data.mLineNum > LINE_TWO) {
                layoutParams.height = ThemeManager.getDimens(R.dimen.sbox_line_kit_layout_h_2_rows);
            }
            else {
                layoutParams.height = ThemeManager.getDimens(R.dimen.sbox_line_kit_layout_h_1_row);
            }
            itemView.setLayoutParams(layoutParams);

            mTimerAttacher.setSmartboxItemClickListener(data.mItemClickListener);
            // Loading the mask last redraws the toggles for this row's line count without calling
            // the listener set just above.
            mTimerAttacher.setOnOffRoad(data.mOnoffStat, data.mLineNum);

        }
    }
}
