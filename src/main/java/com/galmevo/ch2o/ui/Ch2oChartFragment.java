/*
 * Shows a formaldehyde device's history as a chart together with its lowest and highest densities
 * and whether each exceeds a standard. On resume it registers for kit event 4 and refreshes; the
 * same refresh runs whenever that event arrives, and pause unregisters. refreshData re-reads the
 * stat through initDatas, then builds the x-axis labels and data arrays from history items with
 * positive density while tracking min and max. refreshPageUi pushes these into the views bound by
 * initView, and refreshExceed compares both extremes against a threshold chosen by the stat's
 * mStd.
 */
package com.galmevo.ch2o.ui;

import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oHisItem;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.ch2o.ui.view.Ch2oDensityChartView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Ch2oChartFragment extends BaseFragment implements KitEventHandler {
    private static final int MAX_DATA_SIZE = 30;
    private static final float INIT_MAX = 0;
    /**
     * Starting values for the scan: the first positive reading always replaces 0 as max, and any
     * reading below 255 replaces 255 as min.
     */
    private static final float INIT_MIN = 255f;
    private McbCh2oSlave mCh2oDev;
    private String[] mXAxis;
    private float[] mData = new float[MAX_DATA_SIZE];
    private float mMaxDensity = INIT_MAX;
    private float mMinDensity = 0;
    private TextView mTvDensityMax;
    private TextView mTvDensityMin;
    private TextView mTvMaxExceedTip;
    private TextView mTvMinExceedTip;
    private Ch2oDensityChartView mCh2oChart;
    private ClibCh2oStat mCh2oStat;
    private ClibCh2oHisItem[] mAvgDensityHistory;

    @Override
    protected void initField() {

    }

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        if (!(baseDev instanceof McbCh2oSlave)) {
            return false;
        }
        mCh2oDev = (McbCh2oSlave) baseDev;
        // 获取甲醛统计数据，获取失败时使用原来的数据
        ClibCh2oStat stat = mCh2oDev.getCh2oStat();
        // If the device returns no stat, the one from an earlier refresh is kept, so a failed read
        // does not blank the page; false only when no stat was ever obtained.
        mCh2oStat = stat == null ? mCh2oStat : stat;

        return mCh2oStat != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ch2o_chart_fragment);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registration is paired with unRegisterEvent in onCompatPause, so refreshes from events
        // happen only while the page is resumed.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 4);
        if (refreshData()) {
            refreshPageUi();
        } else { // 数据异常
            // On failure the views keep whatever they showed before and only a toast is shown.
            AlertToast.showAlert(this, ThemeManager.getString(R.string.ch2o_refreshing_data));
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }


    @Override
    protected void initView() {
        mTvDensityMax = (TextView) findViewById(R.id.ch2o_tv_hcho_density_max);
        mTvDensityMin = (TextView) findViewById(R.id.ch2o_tv_hcho_density_min);
        mTvMaxExceedTip = (TextView) findViewById(R.id.ch2o_tv_density_max_exceed_tips);
        mTvMinExceedTip = (TextView) findViewById(R.id.ch2o_tv_density_min_exceed_tips);
        mCh2oChart = (Ch2oDensityChartView) findViewById(R.id.ch2o_density_chart);
    }


    private boolean refreshData() {
        if (!initDatas()) {
            return false;
        }

        mAvgDensityHistory = mCh2oDev.getHistoryItems();
        if (!SysUtils.Arrays.isEmpty(mAvgDensityHistory)) {
            long hisTime;
            float hisData;
            Calendar calendar = Calendar.getInstance();
            // The arrays are sized by the number of items with mCh2o > 0, so only those readings
            // take slots and the arrays carry no trailing zeros.
            int hisSize = getValidCount(mAvgDensityHistory);
            int xAxisIndex = 0;
            int dataIndex = 0;
            int validCount = 0;
            mXAxis = new String[hisSize];
            mData = new float[hisSize];
            mMaxDensity = INIT_MAX;
            mMinDensity = INIT_MIN;
            for (int i = 0; i < mAvgDensityHistory.length; i++) {
                // mTime is in seconds; the cast to long happens before multiplying, so values such
                // as 1,700,000,000 s become 1,700,000,000,000 ms without overflowing int.
                hisTime = (long) mAvgDensityHistory[i].mTime * 1000;
                hisData = ClibCh2oStat.getDensityMgPerStereF(mAvgDensityHistory[i].mCh2o);
                Date date = new Date(hisTime);
                Log.Activity.d("time:" + date.toGMTString() + ", density=" + hisData);
                // Non-positive readings are skipped, so they neither become chart points nor pull
                // the minimum down to 0.
                if (hisData > 0) {
                    // 时间
                    calendar.setTimeInMillis(hisTime);
                    // The label is only the day of the month, e.g. a reading on the 7th is
                    // labelled "7".
                    mXAxis[xAxisIndex++] = String.valueOf(calendar.get(Calendar.DATE));
                    // 数据
                    mData[dataIndex++] = hisData;

                    // 最大、最小甲醛浓度
                    mMaxDensity = hisData > mMaxDensity ? hisData : mMaxDensity;
                    mMinDensity = hisData < mMinDensity ? hisData : mMinDensity;
                    // 数据最新的一天当天显示 “今日” 字样
                    if (xAxisIndex == hisSize && isCurrentDate(calendar)) {
                        mXAxis[xAxisIndex - 1] = ThemeManager.getString(R.string.fmwk_time_day_today);
                    }
                    validCount++; // 用来验证是否有可用的数据
                }
            }
            // 当读取到了统计数据，但是历史数据没有找到可用的数据时，使用统计数据
            if (validCount == 0) {
                mMaxDensity = mCh2oStat.getDensityMgPerStereF();
                mMinDensity = mCh2oStat.getDensityMgPerStereF();
            }
        } else { // 没有获取到历史数据、或者数据不可用，使用统计数据
            mXAxis = new String[0];
            mData = new float[0];
            mMinDensity = mCh2oStat.getDensityMgPerStereF();
            mMaxDensity = mCh2oStat.getDensityMgPerStereF();
        }
        // Returns true whenever the stat is valid; with empty history min and max come from the stat
        // above and the chart is drawn with no points.
        return mCh2oStat != null && mCh2oStat.isDataValid();
    }

    /**
     * 判断日期是否为今天
     */
    private boolean isCurrentDate(Calendar calendar) {
        // Compares year, month and day with the current time in the default time zone, so a
        // reading from the same date a month earlier does not count.
        Calendar c = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == c.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 得到有效数据的数量
     */
    private int getValidCount(ClibCh2oHisItem[] items) {
        if (items == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].mCh2o > 0) {
                count += 1;
            }
        }
        return count;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 自定义标准时才绘制用户自定义线
        if (mCh2oStat.mStd == 2) {
            mCh2oChart.setCustomLineVisible(true);
            mCh2oChart.setCustomStandard(mCh2oStat.getCusStdMgPerStereF());
        } else {
            mCh2oChart.setCustomLineVisible(false);
        }

        // Three decimals are always shown, e.g. 0.08 becomes "0.080".
        DecimalFormat df = new DecimalFormat("0.000");
        mTvDensityMax.setText(df.format(mMaxDensity));
        mTvDensityMin.setText(df.format(mMinDensity));

        refreshExceed();

        mCh2oChart.setFullXAxisDesc(mXAxis);
        mCh2oChart.setData(mData);
    }

    private void refreshExceed() {
        // Fixed thresholds for mStd 0 and 1; standard 2 reads its threshold from the stat instead.
        final float CH2O_STD_BID = 0.08f;
        final float CH2O_STD_YARD = 0.05f;

        if (mCh2oStat == null) return;
        // Any other mStd leaves both tip views unchanged.
        switch (mCh2oStat.mStd) {
            case 0:
                refreshExceedView(mMaxDensity, CH2O_STD_BID, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, CH2O_STD_BID, mTvMinExceedTip);
                break;
            case 1:
                refreshExceedView(mMaxDensity, CH2O_STD_YARD, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, CH2O_STD_YARD, mTvMinExceedTip);
                break;
            // 自定义，从设备中获取数据
            case 2:
                float customStd = mCh2oStat.getCusStdMgPerStereF();
                refreshExceedView(mMaxDensity, customStd, mTvMaxExceedTip);
                refreshExceedView(mMinDensity, customStd, mTvMinExceedTip);
                break;
            default:
                break;
        }
    }

    private void refreshExceedView(float dataMg, float exceed, TextView tvTips) {
        // Equal counts as not exceeded, e.g. 0.08 against a threshold of 0.08.
        boolean isExceed = dataMg > exceed ;
        if (!isExceed) {
            tvTips.setText(ThemeManager.getString(R.string.ch2o_density_not_exceed));
        } else {
            refreshExceedTips(dataMg, exceed, tvTips);
        }
    }

    /**
     * 刷新甲醛超标的提示
     */
    private void refreshExceedTips(float dataMg, float exceed, TextView tvTips) {
        String tips = ThemeManager.getString(R.string.ch2o_density_exceed_times);
        NumberFormat numberFormat = NumberFormat.getInstance();
        // 设置小数位
        numberFormat.setMaximumFractionDigits(2);
        // 超出标准的多少倍
        String result = numberFormat.format((dataMg - exceed) / exceed);

        // The tip template receives the already formatted ratio string as its only argument.
        tvTips.setText(String.format(Locale.getDefault(), tips, result));
    }

    @Override
    public void onKitEventReceived(int event, int handle, int errId) {
        // Only event 4 triggers a refresh; unlike on resume, a failed refresh here shows no toast
        // and leaves the page as it was.
        if (event == 4) {
            if (refreshData()) {
                refreshPageUi();
            }
        }
    }
}
