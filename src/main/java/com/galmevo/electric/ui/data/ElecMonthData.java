/*
 * Holds one month of electricity figures for a list row and binds them to the row's views. The
 * nested holder shows the month label and kWh total. It can also show a peak and valley percentage
 * line, whose background tint alternates between even and odd rows. Weekly usage is drawn as bars
 * in ElecChartView, scaled so the largest week reaches monthHeight. MonthPower reads the normal,
 * peak and valley totals for one month from ElectricInfo, sums them, and orders months by that
 * sum.
 */
package com.galmevo.electric.ui.data;

import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.electric.R;
import com.galmevo.electric.data.ElectricInfo;
import com.galmevo.electric.ui.view.ElecChartView;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class ElecMonthData extends BaseHolderData {
    /** 月份描述文本 */
    public String monthDesc;
    /** 月份 */
    public int month = 0;
    /** 年份 */
    public int year = 0;
    /** 用电量 */
    public int power = 0;
    /** 当月峰谷统计（分时计费） */
    public MonthPower monthPower = null;
    /** 周用电 */
    public int[] weekPower = null;
    /** 图表最大高度 */
    public int monthHeight = 0;

    /** 是否显示峰谷比例 */
    public boolean showPeakValley;

    public ElecMonthData(String monthDesc) {
        this.monthDesc = monthDesc;
    }

    @Override
    public int getLayoutId() {
        return R.layout.elec_month_item;
    }

    public static class ElecMonthHolder extends BaseHolder<ElecMonthData> {
        private TextView txtPower = null;
        private TextView txtMonth = null;
        private TextView txtMonthUnit = null;
        private TextView txtPeakValley = null;
        private LinearLayout llCalendar = null;
        private ElecChartView chartView = null;

        public ElecMonthHolder(View v) {
            super(v);
            txtPower = (TextView) findViewById(R.id.txt_elec_item_power);
            txtMonth = (TextView) findViewById(R.id.txt_elec_item_month);
            txtMonthUnit = (TextView) findViewById(R.id.txt_elec_item_month_unit);
            txtPeakValley = (TextView) findViewById(R.id.txt_elec_item_peak_valley);
            llCalendar = (LinearLayout) findViewById(R.id.ll_elec_month);
            // The calendar background is tinted once, when the holder is created, not on each
            // bind.
            llCalendar.getBackground().setColorFilter(mMainColor, PorterDuff.Mode.SRC_ATOP);
            chartView = (ElecChartView) findViewById(R.id.elec_item_chart);
        }

        @Override
        public void onBindView(ElecMonthData data, int position) {
            super.onBindView(data, position);

            txtMonth.setText(data.monthDesc);
            txtPower.setText(BsLogicUtils.Business.formatKwh(data.power));

            // When showPeakValley is false, both the percentage text and the month unit are
            // hidden, so a recycled row never keeps them from an earlier bind.
            if (data.showPeakValley) {
                txtPeakValley.setVisibility(View.VISIBLE);
                txtPeakValley.setText(data.getPeakValleyDesc());
                txtMonthUnit.setVisibility(View.VISIBLE);

                int color = mMainColor;
                // Even positions keep mMainColor and odd positions use comm_main_light, so
                // adjacent rows alternate: positions 0, 2, 4 share one tint and 1, 3, 5 the other.
                if (position % 2 != 0) {
                    color = ThemeManager.getColor(R.color.comm_main_light);
                }
                txtPeakValley.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                txtPeakValley.setVisibility(View.GONE);
                txtMonthUnit.setVisibility(View.GONE);
            }

            // A null or empty weekPower skips the chart update entirely.
            if (data.weekPower != null && data.weekPower.length > 0) {
                // 周用电最大值
                int maxPower = 0;
                for (int weekValue : data.weekPower) {
                    if (weekValue > maxPower) {
                        maxPower = weekValue;
                    }
                }
                // All weeks are zero, so dividing by maxPower is avoided and four zero relative
                // values are sent instead. The chart then draws four bars at its minimum height,
                // whatever the length of weekPower.
                if (maxPower == 0) {
                    chartView.setChartValues(new float[]{0, 0, 0, 0});
                } else {
                    int[] length = new int[data.weekPower.length];
                    for (int index = 0; index < length.length; index++) {
                        // Each week is scaled against the largest week and truncated to an int.
                        // For example, weeks {10, 20, 40} with monthHeight 100 give {25, 50, 100}.
                        length[index] = (int) (data.weekPower[index] * 1.0f
                                / maxPower
                                * data.monthHeight);
                    }
                    chartView.setChartHeightValues(length);
                }
            }
        }
    }

    /**
     * 计算峰谷比例的文本
     *
     * @return 峰谷比例文本
     */
    private String getPeakValleyDesc() {
        // Builds two lines, the peak label with its percent and then the valley label with its
        // percent. Without monthPower, both halves read 50%.
        StringBuilder builder = new StringBuilder();
        builder.append(ThemeManager.getString(R.string.elec_peak_power));
        builder.append(" ");

        if (monthPower != null) {
            builder.append(monthPower.getPeakPercent());
            builder.append("%");
            builder.append("\n");

            builder.append(ThemeManager.getString(R.string.elec_valley_power));
            builder.append(" ");
            builder.append(monthPower.getValleyPercent());
            builder.append("%");
        } else {
            builder.append("50%");
            builder.append("\n");

            builder.append(ThemeManager.getString(R.string.elec_valley_power));
            builder.append(" ");
            builder.append("50%");
        }

        return builder.toString();
    }

    /**
     * 每月峰谷数据
     */
    public static class MonthPower implements Comparable<MonthPower> {
        /** 总用电 */
        public int totalPower;
        /** 平段用电 */
        public int normal;
        /** 峰段用电 */
        public int peak;
        /** 谷段用电 */
        public int valley;

        /**
         * Stat kinds 0, 1 and 2 are read as normal, peak and valley, and the total is their sum.
         */
        public MonthPower(@NonNull ElectricInfo electricInfo, int month) {
            // 平段
            normal = electricInfo.getMonthStatPower(month, 0);
            // 峰段
            peak = electricInfo.getMonthStatPower(month, 1);
            // 谷段
            valley = electricInfo.getMonthStatPower(month, 2);
            // 总用电
            totalPower = peak + valley + normal;
        }

        @Override
        public int compareTo(@NonNull MonthPower another) {
            // Orders months by ascending total usage. A negative result means this month used less
            // than the other month.
            return totalPower - another.totalPower;
        }

        /**
         * 获取峰电百分比
         *
         * @return 峰电百分比
         */
        private int getPeakPercent() {
            // A zero total yields 50 instead of dividing by zero. With peak 30 and total 100, the
            // value passed to formatPercent is 30.0.
            float power = (totalPower != 0) ? (peak * 100.0f / totalPower) : 50;
            return BsLogicUtils.Business.formatPercent(power);
        }

        /**
         * 获取谷电百分比
         *
         * @return 谷电百分比
         */
        private int getValleyPercent() {
            // Mirrors getPeakPercent for the valley share. With valley 10 and total 100, the value
            // passed is 10.0, and a zero total again gives 50.
            float power = (totalPower != 0) ? (valley * 100.0f / totalPower) : 50;
            return BsLogicUtils.Business.formatPercent(power);
        }
    }
}
