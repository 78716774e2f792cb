/*
 * Describes one row of a monthly electricity list: the data object gives the item layout through
 * getLayoutId, and the nested holder finds its three views once in the constructor, then fills
 * them from a McbWnMonthEleData on every bind.
 */
package com.galmevo.mcbwuneng.ui.data;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbWnMonthEleData extends BaseHolderData {
    public int month; // 统计的月份
    public float eleValue; // 月耗电量
    public boolean hasDetail; // 是否有详情页
    public int year; //统计的年份

    @Override
    public int getLayoutId() {
        return R.layout.mbpg_item_elec_month;
    }

    public static final class McbWnMonthEleHolder extends BaseHolder<McbWnMonthEleData> {
        private TextView txtMonth;
        private TextView txtEleValue;
        private ImageView imgVArrow;

        public McbWnMonthEleHolder(View itemView) {
            super(itemView);
            txtMonth = (TextView) findViewById(R.id.txt_elec_month);
            txtEleValue = (TextView) findViewById(R.id.txt_elec_value);
            imgVArrow = (ImageView) findViewById(R.id.imgV_item_icon);
        }

        @Override
        public void onBindView(McbWnMonthEleData data, int position) {
            super.onBindView(data, position);
            // 显示月份
            String month = String.valueOf(data.month);
            txtMonth.setText(month);
            // 显示耗电量
            String eleFormat = ThemeManager.getString(R.string.mbpg_elec_power_format);
            // The consumption value goes through the theme's format string, so the unit and number
            // of decimals come from that resource.
            String eleValue = SysUtils.Text.format(eleFormat, data.eleValue);
            txtEleValue.setText(eleValue);
            // 显示箭头
            if (data.hasDetail) {
                imgVArrow.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the arrow's space, so rows with and without
                // detail stay aligned.
                imgVArrow.setVisibility(View.INVISIBLE);
            }
        }
    }
}
