/*
 * Supplies one list row per day, showing that day's heating and economy periods and their
 * temperature text. The data object carries the day's period and strings. The nested holder looks
 * up its three text views once and fills them on each bind.
 */
package com.galmevo.heatvalve.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 一天的电财/省电时间段列表项
 */
public class TempPeriodData extends BaseHolderData {
    /** 该天的时间段 */
    public ClibHeatValvePeriod dayPeriod;
    /** 星期名 */
    public String title;
    /** 在设备时间段数组中的位置 */
    public int index;
    /** 电财/省电温度描述 */
    public String value;

    @Override
    public int getLayoutId() {
        return R.layout.htvl_list_item_period;
    }

    public static final class TempPeriodHolder extends BaseHolder<TempPeriodData> {
        private TextView mTxtTitle;
        private TextView mTxtPeriod;
        private TextView mTxtValue;

        public TempPeriodHolder(View itemView) {
            super(itemView);
            mTxtTitle = (TextView) findViewById(R.id.txt_period_title);
            mTxtPeriod = (TextView) findViewById(R.id.txt_period_time);
            mTxtValue = (TextView) findViewById(R.id.txt_period_value);
        }

        @Override
        public void onBindView(TempPeriodData bindData, int position) {
            super.onBindView(bindData, position);
            mTxtTitle.setText(bindData.title);
            // A null day period shows empty time text instead of throwing; otherwise the two
            // heating-to-economy ranges are joined with two spaces.
            ClibHeatValvePeriod period = bindData.dayPeriod;
            // heating 1 - economy 1, heating 2 - economy 2
            mTxtPeriod.setText(period == null ? "" : period.getHotTime1Desc() + "-" + period.getEconomyTime1Desc()
                    + "  " + period.getHotTime2Desc() + "-" + period.getEconomyTime2Desc());
            mTxtValue.setText(bindData.value);
        }
    }
}
