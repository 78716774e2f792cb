/*
 * Holds a delay in seconds, bounded by the inherited range mStartValue..mEndValue and step mStep,
 * and edits it through a wheel dialog with up to three wheels for hours, minutes and seconds. Each
 * wheel's entries come from walking the range at a stride suited to that unit and collecting the
 * distinct zero-padded values. A unit with a single distinct value gets no wheel. The step also
 * decides how finely the current value is described. Confirming the dialog adds the selections
 * back up into seconds and stores the total.
 */
package com.galmevo.lnkg.ui.module.data.uitype;

import android.view.View;
import android.widget.TextView;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.lnkg.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

/**
 * 延时类型,对应的UI样式为时间选择.
 */
public class CmtyTpUiTypeTimerDelayData extends CmtyTpBaseUiTypeRangValueData {
    /**
     * The value, the range ends mStartValue..mEndValue and mStep are all in seconds. A step of 0 is
     * walked as 1 second so the range loops advance.
     */
    private static final int MIN_WHEEL_SIZE = 1;

    public CmtyTpUiTypeTimerDelayData(BaseFragment fragment) {
        super(fragment);
    }

    /**
     * 判断值和步进是否为秒单位.
     *
     * @return 值和步进是否为秒单位
     */
    private boolean isSecondUnit() {
        // Seconds are shown when the step is 0 or is not a whole number of minutes, e.g. step 5 or
        // step 90.
        return mStep == 0 || mStep % 60 != 0;
    }

    /**
     * 判断值和步进是否为分钟单位.
     *
     * @return 值和步进是否为分钟单位
     */
    private boolean isMinuteUnit() {
        // Only consulted once isSecondUnit is false, so it picks a whole-minute step that is not a
        // whole number of hours, e.g. step 300 but not step 7200.
        return mStep % 3600 != 0;
    }

    /**
     * 用于计算步进的步进.
     *
     * @return 用于计算步进的步进
     */
    private int getCalculateStep() {
        return mStep == 0 ? MIN_WHEEL_SIZE : mStep;
    }

    /**
     * 获取小时数据源.
     *
     * @return 小时数据源
     */
    private ArrayList<String> getHourDescs() {
        // A set drops the repeats that occur when several range values share the same hour.
        HashSet<String> hourSet = new HashSet<>();
        // Hours never advance by less than an hour per iteration, so a sub-hour step is widened to
        // 3600; the loop stops once it has 24 distinct hours.
        int step = getCalculateStep() >= 3600 ? getCalculateStep() : 3600;
        for (int value = mStartValue; value <= mEndValue; value += step) {
            int hour = value / 3600;
            hourSet.add(getFormatTime(hour));
            if (hourSet.size() == 24) {
                break;
            }
        }

        // 没有小时可选
        if (hourSet.size() == 1) {
            return null;
        }

        ArrayList<String> hours = new ArrayList<>(hourSet);
        // Two-digit padding makes the string sort match numeric order for values below 100.
        Collections.sort(hours);
        return hours;
    }

    /**
     * 获取分钟数据源.
     *
     * @return 分钟数据源
     */
    private ArrayList<String> getMinDescs() {
        HashSet<String> minSet = new HashSet<>();
        /* 分钟步长最小为1分钟 */
        int step = getCalculateStep() < 60 ? 60 : getCalculateStep();

        for (int value = mStartValue; value <= mEndValue; value += step) {
            // value % 3600 / 60 keeps only the minute within the hour; with range 0..7200 and step
            // 1800 this gives 00, 30, 00, 30, 00, so the set is {00, 30}.
            int min = value % 3600 / 60;
            minSet.add(getFormatTime(min));
            if (minSet.size() == 60) {
                break;
            }
        }

        // 没有分钟可选
        if (minSet.size() == 1) {
            return null;
        }

        ArrayList<String> mins = new ArrayList<>(minSet);
        Collections.sort(mins);
        return mins;
    }

    /**
     * 获取秒数据源.
     *
     * @return 秒数据源
     */
    private ArrayList<String> getSecDescs() {
        HashSet<String> secSet = new HashSet<>();
        int step = getCalculateStep();
        // With step 1800 every value is a whole number of minutes, so the only second is 00 and
        // null is returned, leaving a dialog with only hour and minute wheels.
        for (int value = mStartValue; value <= mEndValue; value += step) {
            int sec = value % 60;
            secSet.add(getFormatTime(sec));
            if (secSet.size() == 60) {
                break;
            }
        }

        // 没有秒可选
        if (secSet.size() == 1) {
            return null;
        }

        ArrayList<String> secs = new ArrayList<>(secSet);
        Collections.sort(secs);
        return secs;
    }

    /**
     * 获取当前时间描述.
     *
     * @return 当前时间描述
     */
    private String getCurrentTimeDesc() {
        int hour = getCurrentHour();
        int min = getCurrentMinute();
        int sec = getCurrentSecond();
        String hourUnit = ThemeManager.getString(R.string.fmwk_timeformat_hour);
        String minUnit = ThemeManager.getString(R.string.fmwk_timeformat_min);
        String secUnit = ThemeManager.getString(R.string.fmwk_timeformat_second);
        String empty = ThemeManager.getString(R.string.lnkg_modl_set_time_no_delay);
        // Zero parts are dropped, and a nonzero hour is always kept; minutes and seconds are added
        // according to the step unit. Example: 3725 seconds with step 5 gives 01, 02 and 05 with
        // their unit strings, while a step of 7200 shows only the hour part.
        String result = hour == 0 ? "" : getFormatTime(hour) + hourUnit;
        String tm = min == 0 ? "" : getFormatTime(min) + minUnit;
        String ts = sec == 0 ? "" : getFormatTime(sec) + secUnit;

        if (isSecondUnit()) {
            result += tm + ts;
        } else if (isMinuteUnit()) {
            result += tm;
        }

        // When every shown part is zero, the no-delay text is used instead.
        if (result.length() == 0) {
            return empty;
        }

        return result;
    }

    private int getCurrentHour() {
        // getValue()[0] is the stored delay in seconds; these three methods split it into hours,
        // the minute within the hour and the second within the minute.
        return getValue()[0] / 3600;
    }

    private int getCurrentMinute() {
        return getValue()[0] % 3600 / 60;
    }

    private int getCurrentSecond() {
        return getValue()[0] % 60;
    }

    @Override
    public int getLayoutId() {
        return R.layout.lnkg_item_tp_ui_type_timer_delay;
    }

    /**
     * 获取格式化的时间描述.
     *
     * @param time 时间
     * @return 时间描述
     */
    private static String getFormatTime(int time) {
        return String.format(Locale.getDefault(), "%02d", time);
    }

    /**
     * Empty or non-numeric text counts as 0, so it adds nothing to the sum.
     */
    private static int getFormatInteger(String value) {
        if (SysUtils.Text.isEmpty(value)) {
            return 0;
        }

        try {
            return Integer.valueOf(value);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 延时类型,对应的UI样式为时间选择.
     */
    public static class CmtyTpUiTypeTimerDelayHolder extends CmtyTpBaseUiTypeHolder<CmtyTpUiTypeTimerDelayData> implements View.OnClickListener {
        private TextView mTvDesc;

        public CmtyTpUiTypeTimerDelayHolder(View itemView) {
            super(itemView);
            mTvDesc = (TextView) findViewById(R.id.cmty_tp_item_ui_type_desc);
        }

        @Override
        public void onBindView(CmtyTpUiTypeTimerDelayData bindData, int position) {
            super.onBindView(bindData, position);
            // Unlike the fixed-time row, the whole item is the click target here.
            itemView.setOnClickListener(this);

            mTvDesc.setText(bindData.getCurrentTimeDesc());
        }

        @Override
        public void onClick(View v) {
            final CmtyTpUiTypeTimerDelayData data = getBindData();
            if (data == null) return;

            final WheelDialogFragment dialogFragment = buildTimeDialog(data.mTitle, data);
            // 确定
            dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] values = dialogFragment.getSelectedValue();
                    // The sum needs exactly three selections; any other result is logged, and the
                    // stored value is left unchanged.
                    if (values == null || values.length != 3) {
                        Log.Community.e("wheel dialog error!");
                        return;
                    }

                    // Selections are recombined into seconds, e.g. 01, 02 and 05 give 3600+120+5 =
                    // 3725.
                    int hour = getFormatInteger(values[0]) * 3600;
                    int min = getFormatInteger(values[1]) * 60;
                    int sec = getFormatInteger(values[2]);

                    data.setValue(hour + min + sec);
                    mTvDesc.setText(data.getCurrentTimeDesc());
                }
            });
            // 取消
            dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
            dialogFragment.show(data.mBsFragment);
        }

        /**
         * 构造时间选择器的显示.
         *
         * @param title title
         * @return {@link WheelDialogFragment}
         */
        private WheelDialogFragment buildTimeDialog(String title, CmtyTpUiTypeTimerDelayData data) {
            WheelDialogFragment wheelDialogFrag = DialogFactory.buildWheelDialog(title, null);

            // 小时
            ArrayList<String> hours = data.getHourDescs();
            if (hours != null) {
                WheelDialogFragment.Item hourItem = WheelDialogFragment.buildItem(1);
                hourItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_hour)).setDataSource(hours);
                // Wheels are positioned by value rather than by index, because their entries come
                // from the range walk.
                hourItem.currentValue(getFormatTime(data.getCurrentHour()));
                wheelDialogFrag.addItems(hourItem);
            }

            // 分钟
            ArrayList<String> mins = data.getMinDescs();
            if (mins != null) {
                WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(2);
                minItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_min)).setDataSource(mins);
                minItem.currentValue(getFormatTime(data.getCurrentMinute()));
                wheelDialogFrag.addItems(minItem);
            }

            // 秒
            ArrayList<String> secs = data.getSecDescs();
            if (secs != null) {
                WheelDialogFragment.Item secItem = WheelDialogFragment.buildItem(3);
                secItem.label(ThemeManager.getString(com.galmevo.base.R.string.fmwk_timeformat_second)).setDataSource(secs);
                secItem.currentValue(getFormatTime(data.getCurrentSecond()));
                wheelDialogFrag.addItems(secItem);
            }

            return wheelDialogFrag;
        }

    }

}
