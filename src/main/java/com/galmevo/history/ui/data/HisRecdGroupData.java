/*
 * Describes a date header of the grouped history list; its holder formats the stored seconds as
 * year-month-day and does nothing when the group opens or closes.
 */
package com.galmevo.history.ui.data;

import android.view.View;
import android.widget.TextView;

import com.galmevo.history.R;
import com.galmevo.view.recyview.BaseGroupHolder;
import com.galmevo.view.recyview.BaseGroupHolderData;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * One day of the history list: a date row over the records of that day.
 */
public class HisRecdGroupData extends BaseGroupHolderData {
    /** time of the first record of the day, seconds */
    private final int mItemTime;

    public HisRecdGroupData(int itemTime) {
        mItemTime = itemTime;
    }

    public int getItemTime() {
        return mItemTime;
    }

    @Override
    public int getLayoutId() {
        return R.layout.hsry_list_group_item;
    }

    public static final class HisRecdGroupHolder extends BaseGroupHolder<HisRecdGroupData> {
        private TextView mTxtDate;

        public HisRecdGroupHolder(View itemView) {
            super(itemView);
            mTxtDate = (TextView) findViewById(R.id.txt_history_record_group_date);
        }

        @Override
        public void onBindView(HisRecdGroupData data, int position) {
            super.onBindView(data, position);
            // Only the day part is shown, so every record time within the same day gives the same
            // header text.
            mTxtDate.setText(SysUtils.Time.getFormatTime("yyyy-MM-dd", data.getItemTime()));
        }

        /**
         * Expanding or collapsing leaves the header unchanged.
         */
        @Override
        public void onGroupExpanded(HisRecdGroupData data) {
        }

        @Override
        public void onGroupCollapsed(HisRecdGroupData data) {
        }
    }
}
