/*
 * Holds a repeat row's title, week value and week-click listener, and binds them into a recycled
 * row view. The holder builds one CommWeekSetAttacher over the week layout on its first bind and
 * reuses it for every later bind, so each bind only pushes the current item's listener and week
 * into it.
 */
package com.galmevo.view.recyview.data;

import android.support.annotation.LayoutRes;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.R;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.BaseHolderData;

/**
 * 简单重复holder data
 */
public class SimpleRepeatData extends BaseHolderData {

    public String title;                // 标题
    /**
     * Passed unchanged to CommWeekSetAttacher.setWeek on each bind; how the value is read is
     * decided there.
     */
    public int week;    // 星期
    public CommWeekSetAttacher.OnWeekItemClickListener weekItemClickListener = null;

    @Override
    @LayoutRes
    public int getLayoutId() {
        return R.layout.bsvw_recv_item_simple_repeat;
    }

    public static class SimpleRepeatHolder extends BaseHolder<SimpleRepeatData> {

        private LinearLayout mLlWeekSet = null;
        private TextView mTxtRepeat = null;
        private CommWeekSetAttacher mTimerWeekAttacher;

        public SimpleRepeatHolder(View itemView) {
            super(itemView);
            mLlWeekSet = (LinearLayout) findViewById(R.id.lil_week_kit_layout);
            mTxtRepeat = (TextView) findViewById(R.id.timer_item_repeat);
        }

        @Override
        public void onBindView(SimpleRepeatData holderData, int position) {
            super.onBindView(holderData, position);

            // The attacher is built only once per holder, wrapping the same layout, so rebinding a
            // recycled row does not rebuild it.
            if (mTimerWeekAttacher == null) {
                mTimerWeekAttacher = new CommWeekSetAttacher(mLlWeekSet);
                mTimerWeekAttacher.buildAttacher();
            }
            // The listener is reassigned on every bind, before the week is set, so the attacher
            // carries the bound item's listener rather than the one from an item bound earlier.
            mTimerWeekAttacher.setWeekItemClickListener(holderData.weekItemClickListener);
            mTimerWeekAttacher.setWeek(holderData.week);
            mTxtRepeat.setText(holderData.title);
        }
    }
}
