/*
 * Lets the user pick a start time and an end time, and optionally a week value. The times are
 * stored in the shared array as minutes since midnight at index 0 and index 1, and the week value
 * at index 2. mTimeData aliases the base array, so the wheel and week dialogs write straight into
 * the array that save returns. Each dialog's OK handler updates one slot and refreshes its label.
 * Save is refused while start equals end.
 */
package com.galmevo.lnkg.ui.module.data.uitype.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WeekChoseDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Locale;

/**
 * 选择时间
 */
public class CmtyTpTimeSelectFragment extends CmtyTpBaseFragment {

    private TextView mTvTimeStartDesc;
    private TextView mTvTimeStopDesc;
    private TextView mTvTimeWeekDesc;
    private View mWeekContainer;

    /**
     * This is the same array object as mData, not a copy.
     */
    private int[] mTimeData;
    /**
     * Set in initField; it decides both the required array length and whether the week row is
     * shown.
     */
    private boolean mWeekStyle;

    /** 周样式 */
    private static final String KEY_WEEK_STYLE = "key.tp.select.week";

    private static final int IDX_START_TIME = 0;
    private static final int IDX_END_TIME = 1;
    private static final int IDX_WEEK = 2;

    /** 普通样式 */
    private static final int MIN_DATA_LENGTH = 2;

    /** 周样式 */
    private static final int MIN_WEEK_DATA_LENGTH = MIN_DATA_LENGTH + 1;

    /**
     * 显示选择时间
     * @param fragment      fragment
     * @param data          数据
     * @param reqCode       请求码
     * @param isWeekStyle   是否是周样式
     */
    public static void showThisPage(@NonNull BaseFragment fragment, int[] data, int reqCode,
                                    boolean isWeekStyle) {
        Bundle args = new Bundle();
        args.putIntArray(CmtyTpBaseFragment.KEY_TP_DATA, data);
        // Week style raises the required length from 2 to 3, so a caller that asks for it must
        // pass three values.
        args.putBoolean(KEY_WEEK_STYLE, isWeekStyle);

        SimpleActivity.startFragmentForResult(fragment,
                CmtyTpTimeSelectFragment.class,
                args, reqCode);
    }

    @Override
    protected void initField() {
        // This must run first, because only the base initField sets mData, and mTimeData is taken
        // from it.
        super.initField();
        mTimeData = mData;
        // getCorrectDataLength reads this flag, so the base length check is only right once this
        // line has run.
        mWeekStyle = mExtra.getBoolean(KEY_WEEK_STYLE, false);
    }

    @Override
    protected boolean checkData() {
        // Equal values, for example 480 and 480, give an empty period, so an alert is shown and
        // the page stays open without saving.
        if (mTimeData[IDX_START_TIME] == mTimeData[IDX_END_TIME]) {
            showAlert(ThemeManager.getString(R.string.lnkg_modl_set_none_same_time));
            return false;
        }
        return true;
    }

    @Override
    protected int getCorrectDataLength() {
        return mWeekStyle ? MIN_WEEK_DATA_LENGTH : MIN_DATA_LENGTH;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.lnkg_layout_tp_select_time);
    }

    @Override
    protected void initView() {
        super.initView();

        setOnClickListener(findViewById(R.id.cmty_rel_tp_time_start));
        setOnClickListener(findViewById(R.id.cmty_rel_tp_time_end));
        setOnClickListener(findViewById(R.id.cmty_rel_tp_time_week));

        mTvTimeStartDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc_start);
        mTvTimeStopDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc_end);
        mTvTimeWeekDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc_week);
        mWeekContainer = findViewById(R.id.cmty_lil_container_week);

        // When the row is hidden, refreshWeekDesc also skips index 2, so a two-value array is
        // never read past its end.
        mWeekContainer.setVisibility(mWeekStyle ? View.VISIBLE : View.GONE);

        refreshStartTimeDesc();
        refreshEndTimeDesc();
        refreshWeekDesc();

        setTitle(R.string.lnkg_modl_set_period_time);
    }

    private void refreshStartTimeDesc() {
        mTvTimeStartDesc.setText(formatTimeDesc(mTimeData[IDX_START_TIME]));
    }

    private void refreshEndTimeDesc() {
        mTvTimeStopDesc.setText(formatTimeDesc(mTimeData[IDX_END_TIME]));
    }

    private void refreshWeekDesc() {
        if (!mWeekStyle) {
            return;
        }
        mTvTimeWeekDesc.setText(getWeekDesc(mTimeData[IDX_WEEK]));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();

        // Each row opens its own editor; the week row can only be tapped when its container is
        // visible.
        if (id == R.id.cmty_rel_tp_time_start) {
            showTimeDialog(true);
        } else if (id == R.id.cmty_rel_tp_time_end) {
            showTimeDialog(false);
        } else if (id == R.id.cmty_rel_tp_time_week) {
            showWeekSelector(this);
        }
    }

    public String formatTimeDesc(int time) {
        // Splits the minutes into hours and minutes with two-digit padding, so 125 becomes
        // "02:05".
        return getFormatTime(time / 60) + ":" + getFormatTime(time % 60);
    }

    private static String getFormatTime(final int hourOrMin) {
        return String.format(Locale.getDefault(), "%02d", hourOrMin);
    }

    private String getWeekDesc(int selectW) {
        // An empty short-week text falls back to the run-once label.
        String result = UiUtils.TimeEnh.getShortWeek(selectW);
        if (SysUtils.Text.isEmpty(result)) {
            result = ThemeManager.getString(R.string.lnkg_execute_once);
        }
        return result;
    }

    private void showWeekSelector(BaseFragment fragment) {
        final WeekChoseDialogFragment dialog = DialogFactory.buildWeekChoseDialog(mTimeData[IDX_WEEK]);
        dialog.setTitle(ThemeManager.getString(R.string.lnkg_repeat_week));

        dialog.setPositiveMsg(R.string.bsvw_comm_ok,new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the OK button stores the dialog's week value; cancel leaves the array
                // unchanged.
                mTimeData[IDX_WEEK] = dialog.getWeekValue();
                refreshWeekDesc();
            }
        });

        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(fragment);
    }

    /** 显示弹框 */
    private void showTimeDialog(final boolean isStartTime) {
        String title = isStartTime
                ? getStringSafely(R.string.lnkg_modl_set_time_start)
                : getStringSafely(R.string.lnkg_modl_set_time_end);

        // The slot being edited seeds both wheels.
        int time = isStartTime
                ? mTimeData[IDX_START_TIME] : mTimeData[IDX_END_TIME];

        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, null);
        // Wheel ids 1 and 2 are the keys that getSelectedValue uses below for the hour and the
        // minute.
        WheelDialogFragment.Item item0 = WheelDialogFragment.buildItem(1);
        item0.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_hour))
                .setDataSource(UiUtils.TimeEnh.getHours(true));
        // The wheel index is taken to be the hour. For example, 545 minutes selects index 9 here
        // and index 5 on the minute wheel.
        item0.currentIndex(time / 60);
        dialog.addItems(item0);

        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(2);
        item1.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_min))
                .setDataSource(UiUtils.TimeEnh.getMinutes(true));
        item1.currentIndex(time % 60);
        dialog.addItems(item1);

        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String select0 = dialog.getSelectedValue(1);
                String select1 = dialog.getSelectedValue(2);

                // The hour and minute strings are combined back into minutes, so "09" and "05"
                // give 545. A value that does not parse counts as 0.
                int minutes = parse(select0) * 60 + parse(select1);

                if (isStartTime) {
                    mTimeData[IDX_START_TIME] = minutes;
                    refreshStartTimeDesc();
                } else {
                    mTimeData[IDX_END_TIME] = minutes;
                    refreshEndTimeDesc();
                }
            }
        });

        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(this);
    }

    /**
     * Returns the parsed integer. When the text is null or not a number, it prints the stack trace
     * and returns 0.
     */
    private int parse(String src) {
        try {
            return Integer.valueOf(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

}
