/*
 * Shows one month's daily energy use as a curve. showThisPage puts the handle, year, 1-based month
 * and month total into the Bundle. initField reads them, sets the title, and computes that month's
 * [start, end) range in epoch seconds. refreshPageUi keeps the device's daily items inside that
 * range, places each in a per-day array, and sizes the Y axis from the largest value. mCalendar is
 * reused by getDayIndex, so after initField it no longer holds the month start.
 */
package com.galmevo.mcbwuneng.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.mcbwuneng.ui.view.CustomCurveChartView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class McbWnElecDetailFragment extends BaseFragment implements KitEventHandler{
    private static final String KEY_YEAR = "wf.k.year";
    private static final String KEY_MONTH = "wf.k.month";
    private static final String KEY_ELE = "wf.k.ele";

    /**
     * Number of Y-axis labels, counting the zero label.
     */
    private static final int Y_COUNT = 6;
    private static final String FORMAT_ELE = "0.###";

    private TextView mTxtTotalEle;

    private CustomCurveChartView mCcvDetail;

    private int mCurrentYear = 0;
    private int mCurrentMonth = 0;
    private float mCurrentEle = 0f;
    private String[] mMonthDesc = null;

    /**
     * Static and shared across instances: initField overwrites the last entry with the shown
     * month's day count.
     */
    private static final String[] CURVE_X_AXIS = { "01", "07", "15", "23", "30" };

    private McbWunengSlave mWunengSlave;
    private ClibMcbWnElecInfo mWnElecInfo;


    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Day count of the shown month, and also the length of the chart data array.
     */
    private int mCurrentMontMaxDay = 30;

    /**
     * Start is the first second of the month (inclusive) and end is the first second of the next
     * month (exclusive), both in the default time zone.
     */
    private int mStartTime = 0;
    private int mEndTime = 0;

    public static void showThisPage(BaseFragment fragment, int handle, int year, int month, float ele) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", handle);
        args.putInt(KEY_MONTH, month);
        args.putInt(KEY_YEAR, year);
        args.putFloat(KEY_ELE, ele);

        SimpleActivity.startFragment(
                fragment.getContext(),
                McbWnElecDetailFragment.class, args);
    }

    @Override
    protected void initField() {
        mCurrentYear = mExtra.getInt(KEY_YEAR);
        mCurrentMonth = mExtra.getInt(KEY_MONTH);
        mCurrentEle = mExtra.getFloat(KEY_ELE);
        mMonthDesc = ThemeManager.getStringArray(R.array.mbpg_month_list);

        int currentMonthIndex = 0;
        // The month is 1-based, so month 3 gives index 2. A month outside the name array falls
        // back to index 0 for the title only.
        if (mCurrentMonth >= 1 && mCurrentMonth <= mMonthDesc.length) {
            // 下标转换
            currentMonthIndex = mCurrentMonth - 1;
        }

        mCtrlBarHelper.setTitle(SysUtils.Text.format(
                ThemeManager.getString(R.string.mbpg_elec_title_month_detail),
                mMonthDesc[currentMonthIndex]));

        // Calendar months are 0-based, hence month - 1. For example, a February in a leap year
        // yields a max day of 29.
        mCalendar.set(mCurrentYear, mCurrentMonth - 1, 1, 0, 0,0 );
        mCurrentMontMaxDay = mCalendar.getActualMaximum(Calendar.DATE);

        // 当前月的最后一天的数字。31天的话这个位置就是 31
        CURVE_X_AXIS[CURVE_X_AXIS.length - 1] = String.valueOf(mCurrentMontMaxDay);

        // Divided by 1000 to get seconds, matching the item timestamps compared in refreshPageUi.
        mStartTime = (int) (mCalendar.getTimeInMillis() / 1000);

        // 结束时间，是开始时间的下个月
        mCalendar.add(Calendar.MONTH, 1);
        // Adding one month rolls over the year, so for December the end is January 1 of the next
        // year.
        mEndTime = (int) (mCalendar.getTimeInMillis() / 1000);
    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(baseDev instanceof McbWunengSlave)){
            return false;
        }

        mWunengSlave = (McbWunengSlave) baseDev;
        mWnElecInfo = mWunengSlave.getWnElecInfo();
        // Null elec info counts as failure, so refreshPageUi(true) returns before drawing.
        return mWnElecInfo != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbpg_elec_month_detail);
    }

    @Override
    protected void initView() {
        mCcvDetail = (CustomCurveChartView) findViewById(R.id.ccv_elec_month_detail);
        mTxtTotalEle = (TextView) findViewById(R.id.txt_elec_detail_total);
        mCcvDetail.setBackgroundColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_page_background, Color.WHITE));

        mCcvDetail.setXAxis(CURVE_X_AXIS);

        // The header total is the value passed to showThisPage, not a sum of the daily items.
        mTxtTotalEle.setText(SysUtils.Format.formatFloat(FORMAT_ELE, mCurrentEle));
    }

    @Override
    protected void refreshPageUi(boolean isLazyFresh) {
        // When isLazyFresh is true, the device and elec info are re-read first. On failure the
        // base refresh is skipped.
        if (isLazyFresh && !initDatas()) {
            return;
        }
        super.refreshPageUi(isLazyFresh);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // The second registration reads the master handle from mWunengSlave, so initDatas must
        // have set it before resume.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // 全局事件也得注意一下
        ShareData.sKitEventDispatcher.registerEvent(this, mWunengSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 判断一下设备是否离线
        checkDevOffline(mWunengSlave);

        // The daily array may hold items from other months. Only valid items inside [mStartTime,
        // mEndTime) are charted.
        ClibMcbWnElecItem[] items = mWnElecInfo.getDayEle();

        if (SysUtils.Arrays.isEmpty(items)) {
            // With no items at all, the chart data and axes are not touched.
            return;
        }

        // getEle returns an int here, so the peak stays an unscaled int. Only the Y labels are
        // divided by 1000.
        int maxEle = 0;

        float[] data = new float[mCurrentMontMaxDay];

        for (ClibMcbWnElecItem item : items) {
            if (item.isValid() && item.getTimestamp() >= mStartTime && item.getTimestamp() < mEndTime) {
                int day = getDayIndex(item.getTimestamp());
                // Two items on the same day overwrite each other, and the later one in the array
                // wins. Days without items stay 0.
                data[day] = item.getEle();
                maxEle = Math.max(maxEle, item.getEle());
            }
        }

        // For example, a peak of 2500 gives a top label of 2.5.
        float ele = maxEle / 1000f;
        initYAxisData(ele);

        // The chart receives the unscaled peak and unscaled daily values, so both are in the same
        // units.
        mCcvDetail.setDataBaseValue(maxEle);
        mCcvDetail.setChartData(data);
        mCcvDetail.prepareToDraw();
    }

    private void initYAxisData(float maxEle) {
        List<String> yAxis = new ArrayList<>();
        if (maxEle > 0){
            float ele = maxEle;
            // 0也算一个，所以要 除以  Y_COUNT - 1
            float unit = ele / (Y_COUNT - 1);

            // For a max of 2.5, unit is 0.5 and the labels are 2.5, 2, 1.5, 1, 0.5, 0. After
            // reversal they are ordered 0 up to 2.5.
            for (int i = 0; i < Y_COUNT; i++) {
                yAxis.add(SysUtils.Format.formatFloat(FORMAT_ELE, ele));
                ele -= unit;
            }

            // y 轴的刻度是从上而下，所以需要反转一下
            Collections.reverse(yAxis);
        } else {
            // With no positive reading, the axis has a single "0" label.
            yAxis.add("0");
        }

        mCcvDetail.setYAxisUnit(ThemeManager.getString(R.string.mbpg_elec_curve_unit));
        mCcvDetail.setYAxis(SysUtils.Arrays.toArray(yAxis));
    }

    private int getDayIndex(int timestamp) {
        // Timestamps are in seconds. The long literal avoids int overflow when converting to
        // milliseconds.
        mCalendar.setTimeInMillis(timestamp * 1000L);

        // 日期从 1 开始
        int day = mCalendar.get(Calendar.DAY_OF_MONTH);
        // For example, day 15 becomes index 14. The guard keeps the index within the data array of
        // mCurrentMontMaxDay entries.
        if (day <= 0 || day > mCurrentMontMaxDay) {
            // 非法的天数，就归结到 0 号
            day = 0;
        } else {
            // 转为数组下标
            day--;
        }

        return day;
    }

    @Override
    public void onKitEventReceived(int event, int handle, int status) {
        UiUtils.Dev.logKitEvent(this, event, handle, status);

        // Events 1 to 3 only re-check the offline state without redrawing the chart. Event 4
        // reloads the data and redraws.
        switch (event) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }
}
