/*
 * A dialog with four wheel pickers: start hour, start minute, end hour and end minute. The factory
 * stores the initial times, title and buttons before any view exists. getContentView then builds
 * and styles the wheels and seeds them from the stored fields. As the user scrolls, onValueChange
 * writes each picked value back into the fields, and getStartTime and getEndTime combine them into
 * minutes-of-day for the caller's positive listener. The end may be earlier than the start; the
 * caller handles the wrap past midnight.
 */
package com.galmevo.electric.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.Colors;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.electric.R;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.dialog.fragment.BaseDialogFragment;

import java.util.List;

public class ElecPeakVallyDialog extends BaseDialogFragment implements
        CustomWheelView.OnValueChangeFinishListener {
    private CustomWheelView mCwvStartHour;
    private CustomWheelView mCwvStartMinute;
    private CustomWheelView mCwvEndHour;
    private CustomWheelView mCwvEndMinute;
    private int mStartHour;
    private int mStartMinute;
    private int mEndHour;
    private int mEndMinute;
    /**
     * Read when the wheels are styled, so it has to be set before the content view is created.
     */
    private int mVisibleItemCount = 5;

    public static ElecPeakVallyDialog buildElecPeakValleyDialog(@NonNull BaseFragment fm,
            @NonNull String title,
            int startHour,
            int startMin,
            int endHour,
            int endMin,
            View.OnClickListener onPositiveListener) {
        // The setters below only store values; the wheels read them later in getContentView, so
        // this setup can run before the dialog is shown.
        ElecPeakVallyDialog peakValleyDialog = new ElecPeakVallyDialog();

        peakValleyDialog.setStartTime(startHour, startMin);
        peakValleyDialog.setEndTime(endHour, endMin);

        peakValleyDialog.setTitle(title);
        peakValleyDialog.setVisibleItemCount(5);
        // Cancel is given no listener, so only the positive listener learns the chosen times.
        peakValleyDialog.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        peakValleyDialog.setPositiveMsg(R.string.bsvw_comm_ok,
                onPositiveListener);
        return peakValleyDialog;
    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.elec_dialog_peak_valley, null);
        layout.setBackgroundColor(ThemeManager.getColor(mColorBgRid));
        layout.setClickable(true);

        mCwvStartHour = (CustomWheelView) layout.findViewById(R.id.cwv_elec_start_hour);
        mCwvStartMinute = (CustomWheelView) layout.findViewById(R.id.cwv_elec_start_minute);
        mCwvEndHour = (CustomWheelView) layout.findViewById(R.id.cwv_elec_end_hour);
        mCwvEndMinute = (CustomWheelView) layout.findViewById(R.id.cwv_elec_end_minute);

        // All four wheels get the same styling first; their data and change listeners are set
        // afterwards in initCustomWheelViewData.
        initSelfCustomWheelView(mCwvStartHour);
        initSelfCustomWheelView(mCwvStartMinute);
        initSelfCustomWheelView(mCwvEndHour);
        initSelfCustomWheelView(mCwvEndMinute);
        initCustomWheelViewData();
        return layout;
    }

    private void initSelfCustomWheelView(CustomWheelView wheelView) {
        // The colors come from the current theme, with opaque black for text and translucent black
        // for divider lines passed as defaults.
        int fontSize = ThemeManager.getDimens(R.dimen.bsvw_font_biggest);
        int bgColor = ThemeManager.getColor(mColorBgRid);
        int textColor = UiShareData.sThemeManager.getColor(
                com.galmevo.base.R.styleable.CustomTheme_color_theme_title, 0xFF000000);
        int lineColor = UiShareData.sThemeManager.getColor(
                com.galmevo.base.R.styleable.CustomTheme_color_dialog_divide_line, 0x33000000);

        wheelView.setWheelStyle(true);
        // Wrapping is off, so scrolling stops at the first and last entries instead of cycling
        // from 23 back to 0.
        wheelView.setWrapSelectorWheel(false);// 设置是否循环滚动
        wheelView.setEnableItemOffset(true);// 设置启用或禁用滚动清除原始值
        wheelView.setWheelItemCount(mVisibleItemCount);
        wheelView.setNormalTextSize(fontSize);
        // Each row is 1.5 times the font size tall; a 30 px font gives 45 px rows.
        wheelView.setItemHeight((int) (fontSize * 1.5f));
        wheelView.setBackgroundColor(bgColor);
        wheelView.setNormalLabelColor(textColor);
        wheelView.setNormalLineColor(lineColor);
        wheelView.setNormalTextColor(textColor);
        // Text for disabled entries uses the title color at half opacity.
        wheelView.setUnableTextColor(Colors.alphaColor(0.5f, textColor));
    }

    private void initCustomWheelViewData() {
        // The maximum index is size - 1, so the selectable indices cover exactly the displayed
        // hour list. The initial selection is passed as the stored hour in decimal text.
        List<String> hours = UiUtils.TimeEnh.getHours(false);
        mCwvStartHour.setDisplayedValues(hours.toArray(new String[hours.size()]));
        mCwvStartHour.setMaxValue(hours.size() - 1);
        mCwvStartHour.setContentValue(String.valueOf(mStartHour));
        mCwvStartHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        mCwvStartHour.setMiddSignEnable(true);
        // Registering the listener keeps mStartHour in sync with the wheel; the other three wheels
        // follow the same pattern below.
        mCwvStartHour.setOnValueChangeFinishListener(this);
        mCwvStartHour.setVisibility(View.VISIBLE);

        List<String> minutes = UiUtils.TimeEnh.getMinutes(false);
        mCwvStartMinute.setDisplayedValues(minutes.toArray(new String[minutes.size()]));
        mCwvStartMinute.setMaxValue(minutes.size() - 1);
        mCwvStartMinute.setContentValue(String.valueOf(mStartMinute));
        mCwvStartMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        mCwvStartMinute.setMiddSignEnable(true);
        mCwvStartMinute.setOnValueChangeFinishListener(this);
        mCwvStartMinute.setVisibility(View.VISIBLE);

        List<String> endHours = UiUtils.TimeEnh.getHours(false);
        mCwvEndHour.setDisplayedValues(endHours.toArray(new String[endHours.size()]));
        mCwvEndHour.setMaxValue(endHours.size() - 1);
        mCwvEndHour.setContentValue(String.valueOf(mEndHour));
        mCwvEndHour.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_hour));
        mCwvEndHour.setMiddSignEnable(true);
        mCwvEndHour.setOnValueChangeFinishListener(this);
        mCwvEndHour.setVisibility(View.VISIBLE);

        List<String> endMinutes = UiUtils.TimeEnh.getMinutes(false);
        mCwvEndMinute.setDisplayedValues(endMinutes.toArray(new String[endMinutes.size()]));
        mCwvEndMinute.setMaxValue(endMinutes.size() - 1);
        mCwvEndMinute.setContentValue(String.valueOf(mEndMinute));
        mCwvEndMinute.setItemLabel(ThemeManager.getString(R.string.fmwk_timeformat_min));
        mCwvEndMinute.setMiddSignEnable(true);
        mCwvEndMinute.setOnValueChangeFinishListener(this);
        mCwvEndMinute.setVisibility(View.VISIBLE);
    }

    /**
     * This only stores the values; the wheels are seeded from them once, in
     * initCustomWheelViewData, so calling it after the view exists does not move them.
     */
    public void setStartTime(int startHour, int startMin) {
        mStartHour = startHour;
        mStartMinute = startMin;
    }

    public void setEndTime(int endHour, int endMin) {
        mEndHour = endHour;
        mEndMinute = endMin;
    }

    public void setVisibleItemCount(int visibleItemCount) {
        mVisibleItemCount = visibleItemCount;
    }

    /**
     * Converts hour and minute to minutes-of-day; 22:30 gives 22 * 60 + 30 = 1350.
     */
    public int getStartTime() {
        return mStartHour * 60 + mStartMinute;
    }

    public int getEndTime() {
        return mEndHour * 60 + mEndMinute;
    }

    @Override
    public void onValueChange(CustomWheelView view, int content) {
        if (mCwvStartHour.equals(view)) {
            mStartHour = content;
        } else if (mCwvStartMinute.equals(view)) {
            mStartMinute = content;
        } else if (mCwvEndHour.equals(view)) {
            mEndHour = content;
        } else if (mCwvEndMinute.equals(view)) {
            mEndMinute = content;
        }
    }

    @Override
    protected boolean initArguments(@NonNull Bundle args) {
        return true;
    }
}
