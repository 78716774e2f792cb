/*
 * Shows a row with a time of day and a weekday-repeat value, and lets the user edit each one
 * through its own dialog. Value slot 0 holds minutes since midnight and slot 1 holds a week value.
 * onBindView renders both. A tap on either sub-view opens a wheel dialog with hour and minute
 * wheels, or a week-chooser dialog. Confirming writes the new value into the bound data and
 * refreshes only the matching text, so the row is not rebound.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WeekChoseDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Locale;

/**
 * 时间选择UI类型.
 */
public class CmtyTpUiTypeTimerData extends CmtyTpBaseUiTypeData {
    /**
     * Index of the value slot that holds the time as minutes since midnight; for example, 9:05 is
     * stored as 545.
     */
    private final static int IDX_TIMER = 0;
    /**
     * Index of the value slot that holds the week value, which is passed to and read back from the
     * week-chooser dialog.
     */
    private final static int IDX_WEEK = 1;

    public CmtyTpUiTypeTimerData(@NonNull BaseFragment mBsFragment) {
        super(mBsFragment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_timer;
    }

    /**
     * UI handler
     */
    public static class CmtyTpUiTypeTimerHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeTimerData> implements View.OnClickListener {
        private View mViewTimer;
        private View mViewWeek;
        private TextView mTvTimerDesc, mTvWeekDesc;

        public CmtyTpUiTypeTimerHolder(View itemView) {
            super(itemView);
            mViewTimer = findViewById(R.id.cmty_tp_item_timer);
            mViewWeek = findViewById(R.id.cmty_tp_item_week);
            mTvTimerDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc_time);
            mTvWeekDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc_week);

            // Only the two sub-views take clicks, with the holder as their listener; onClick tells
            // them apart by view id.
            mViewTimer.setOnClickListener(this);
            mViewWeek.setOnClickListener(this);
        }

        @Override
        public void onBindView(CmtyTpUiTypeTimerData bindData, int position) {
            super.onBindView(bindData, position);
            itemView.setOnClickListener(null);      // 该组件不允许点击item

            mTvTimerDesc.setText(getTimeDesc(bindData.getValueById(IDX_TIMER)));
            mTvWeekDesc.setText(getWeekDesc(bindData.getValueById(IDX_WEEK)));
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            CmtyTpUiTypeTimerData bindData = getBindData();
            // A holder that is not bound has no data to edit, so the tap is ignored.
            if (bindData == null) return;

            if (id == R.id.cmty_tp_item_timer) {
                // 时间选择
                showTimeSelector(bindData.mBsFragment, bindData.getValueById(IDX_TIMER));
            } else if (id == R.id.cmty_tp_item_week) {
                // 星期选择
                showWeekSelector(bindData.mBsFragment, bindData.getValueById(IDX_WEEK));
            }
        }

        /**
         * 时间选择
         */
        private void showTimeSelector(BaseFragment bsFragment, int lastTime) {
            // The wheels start at the stored time, so confirming without changes keeps the same
            // value.
            final WheelDialogFragment wheelDialogFragment = buildTimeDialog(ThemeManager.getString(R.string.fmwk_timeformat_time), lastTime);
            // 确定
            wheelDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Data is fetched again when the button is pressed, so the value goes to
                    // whatever this holder is bound to at that moment.
                    CmtyTpUiTypeTimerData bindData = getBindData();
                    if (bindData == null) return;

                    // Wheel ids 1 and 2 are the hour and minute items added by buildTimeDialog;
                    // the pair is folded back into minutes, e.g. "07" and "30" give 7*60+30 = 450.
                    String strHour = wheelDialogFragment.getSelectedValue(1);
                    String strMin = wheelDialogFragment.getSelectedValue(2);
                    int time = parse(strHour) * 60 + parse(strMin);

                    bindData.setValueByIdx(IDX_TIMER, time);
                    mTvTimerDesc.setText(getTimeDesc(time));
                }
            });
            // 取消
            wheelDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
            wheelDialogFragment.show(bsFragment);
        }

        /**
         * 星期选择
         */
        private void showWeekSelector(BaseFragment bsFragment, int lastWeek) {
            // The dialog is seeded with the stored week value; confirming stores getWeekValue in
            // the week slot and refreshes only the week text.
            final WeekChoseDialogFragment weekChoseDialogFragment = DialogFactory.buildWeekChoseDialog(lastWeek);
            weekChoseDialogFragment.setTitle(ThemeManager.getString(R.string.lnkg_repeat_week));
            weekChoseDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CmtyTpUiTypeTimerData bindData = getBindData();
                    if (bindData == null) return;

                    int week = weekChoseDialogFragment.getWeekValue();
                    bindData.setValue(IDX_WEEK, week);
                    mTvWeekDesc.setText(getWeekDesc(week));
                }
            });
            weekChoseDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
            weekChoseDialogFragment.show(bsFragment);
        }

        /**
         * Splits minutes since midnight into a zero-padded hour and minute, e.g. 545 gives
         * "09:05".
         */
        private String getTimeDesc(int time) {
            int hour = time / 60;
            int min = time % 60;
            return String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", min);
        }

        private String getWeekDesc(int week) {
            String desc = UiUtils.TimeEnh.getShortWeek(week);
            // An empty short-week text means no repeat days and is shown as the execute-once
            // string.
            if (SysUtils.Text.isEmpty(desc)) {
                return ThemeManager.getString(R.string.lnkg_execute_once);
            }
            return desc;
        }

        /**
         * 构造时间选择器的显示(小时、分钟).
         *
         * @param title title
         * @return {@link WheelDialogFragment}
         */
        private WheelDialogFragment buildTimeDialog(String title, int time) {
            WheelDialogFragment wheelDialogFrag = DialogFactory.buildWheelDialog(title, null);
            // 小时
            WheelDialogFragment.Item item_hour = WheelDialogFragment.buildItem(1);
            item_hour.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_hour)).setDataSource(UiUtils.TimeEnh.getHours(true));
            // The stored minutes are split and used directly as wheel indexes, e.g. 545 selects
            // hour index 9 and minute index 5.
            item_hour.currentIndex(time / 60);
            wheelDialogFrag.addItems(item_hour);

            // 分钟
            WheelDialogFragment.Item item_min = WheelDialogFragment.buildItem(2);
            item_min.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_min)).setDataSource(UiUtils.TimeEnh.getMinutes(true));
            item_min.currentIndex(time % 60);
            wheelDialogFrag.addItems(item_min);

            return wheelDialogFrag;
        }

        private int parse(String str) {
            // Text that is null or not a number falls back to 0 after the stack trace is printed,
            // so a bad wheel value gives hour or minute 0 instead of throwing.
            int result = 0;
            try {
                result = Integer.valueOf(str);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
    }
}
