/*
 * Shows one of the device's readings (temperature, humidity, noise, CH2O, CO2, TVOC or PM2.5) as
 * its latest value plus a history curve. The type passed to showThisPage decides two things: in
 * initField, the bucket count, time format and bucket width; in initTypeParams, the title,
 * description and default Y ticks. On each page refresh, refreshCurve fetches history records for
 * mCurveHcType, groups them into time buckets in margeByTime, then averages each bucket and
 * zero-fills skipped slots in filterByTime. It then rebuilds the X labels, recomputes the Y ticks
 * and passes the points to the chart. Kit events for the device handle, registered between resume
 * and pause, trigger these refreshes.
 */
package com.galmevo.multisensor6.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.TmGHistoryRecordDev;
import com.galmevo.history.api.IHisRecdTmGCurveUI;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.view.custom.CustomNoScrollChartView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class McbMul6CurveFragment extends BaseHisRecdFragment<ClibTmGHisRecdItem> implements KitEventHandler {
    /**
     * Opens this fragment in a SimpleActivity with a bundle holding the device handle, a true flag
     * under "bf.k.st" and the type; the type should be one of the TYPE_ constants, since every
     * type-dependent switch here handles only those.
     */
    public static void showThisPage(BaseFragment fragment, int handle, int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        bundle.putInt(KEY_STYLE_TYPE, type);
        SimpleActivity.startFragment(fragment.getContext(), McbMul6CurveFragment.class, bundle);
    }

    // 页面类型的Key
    private static final String KEY_STYLE_TYPE = "mcf.k.type";
    // 温度
    public static final int TYPE_TEMP = 1;
    // 湿度
    public static final int TYPE_HUMIDITY = 2;
    // 噪音
    public static final int TYPE_NOISE = 3;
    // 甲醛
    public static final int TYPE_CH2O = 4;
    // 二氧化碳
    public static final int TYPE_CO2 = 5;
    // TVOC
    public static final int TYPE_TVOC = 6;
    // PM2.5
    public static final int TYPE_PM25 = 7;

    private TextView                     mTxtDesc;
    private CustomNoScrollChartView      mCsvChart;
    private TextView                     mTxtValue;

    // 页面显示类型
    private int                          mStyleType          = TYPE_TEMP;
    // 曲线类型
    private int                          mCurveHcType        = 0;
    // 设备数据
    private McbMul6Stat                  mMcbMul6Stat        = null;
    // 接口
    private IHisRecdTmGCurveUI           mHisRecdTmGCurveUI;
    // 横坐标显示内容
    private List<String>                 mXCoordValueList    = new ArrayList<>();
    // 纵坐标显示内容
    private List<Integer>                mYCoordValueList    = new ArrayList<>();

    // 曲线显示设置
    // 显示的节点数
    private int                          mMaxCount         = 21;
    // 以00:00分钟为不同日期分界点分割, 自定义合适的时间格式字符串，如 HH，MM，dd等
    private String                       mFormat           = "yyyy-MM-dd" + " " + "HH";
    // 一个点时间间隔
    private int                          mSpace            = 60 * 60;

    @Override
    protected void initField() {
        // Bundle.getInt returns 0 when the key is absent, which matches no case below, so the
        // field defaults stay in effect.
        mStyleType = mExtra.getInt(KEY_STYLE_TYPE);

        switch (mStyleType) {
            case TYPE_TEMP:
            case TYPE_HUMIDITY:
            case TYPE_NOISE:
                // Hourly curves use 21 buckets keyed by date plus hour, each 3600 s wide, so the
                // gap filler steps one hour at a time.
                mMaxCount = 21;
                mFormat = "yyyy-MM-dd" + " " + "HH";
                mSpace = 60 * 60;
                break;
            case TYPE_CH2O:
            case TYPE_CO2:
            case TYPE_TVOC:
            case TYPE_PM25:
                // Daily curves use 31 buckets keyed by date, each 86400 s wide, so the gap filler
                // steps one day at a time.
                mMaxCount = 31;
                mFormat = "yyyy-MM-dd";
                mSpace = 24 * 60 * 60;
                break;
        }

        // Computed only after mStyleType is set; getCurveHcType maps it to the record type
        // requested from getAllHisItems.
        mCurveHcType = getCurveHcType();
    }

    @Override
    protected boolean initDatas() {
        // The handle's device must provide both the stat object and the history interface; both
        // references are cleared first, so a device that lacks either one leaves it null and the
        // method returns false.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        mMcbMul6Stat = null;
        mHisRecdTmGCurveUI = null;
        if (dev instanceof McbMul6Slave) {
            mMcbMul6Stat = ((McbMul6Slave) dev).getMul6Stat();
        }
        if (dev instanceof TmGHistoryRecordDev) {
            mHisRecdTmGCurveUI = ((TmGHistoryRecordDev) dev).getHisRecdUiInterface();
            // The same interface is also handed to the base class through mHisRecdUI.
            mHisRecdUI = mHisRecdTmGCurveUI;
        }
        return mMcbMul6Stat != null && mHisRecdTmGCurveUI != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mul6_fragment_curve);
    }

    @Override
    protected void initView() {
        mTxtDesc = (TextView) findViewById(R.id.txt_mul6_chart_desc);
        mCsvChart = (CustomNoScrollChartView) findViewById(R.id.csv_mul6_chart);
        mTxtValue = (TextView) findViewById(R.id.txt_mul6_chart_value);

        // 曲线
        mCsvChart.setChartLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background, Color.WHITE));
        // 左右两边不画
        mCsvChart.setLeftDrawSpread(false);
        mCsvChart.setRightDrawSpread(false);

        // 横纵坐标显示内容颜色
        int coordTextColor = UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_theme_desc_extra,
                0x66000000);
        mCsvChart.setXDescColor(coordTextColor);
        mCsvChart.setYDescColor(coordTextColor);

        // 纵坐标线条颜色
        mCsvChart.setYDescLineColor(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_camera_shoke,
                0x08000000));

        // Runs last because it writes to mTxtDesc and mCsvChart, which are looked up above.
        initTypeParams();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers two id ranges for this handle, 0–99 and 400–499, although onKitEventReceived
        // acts only on 1–4 and 402; onCompatPause unregisters them, so no events arrive while
        // paused.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    private void initTypeParams() {
        switch (mStyleType) {
            // 气温
            case TYPE_TEMP:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_24hour_temp));
                mTxtDesc.setText(SysUtils.Text.format(ThemeManager.getString(R.string.mul6_curve_desc_temp),
                        UiUtils.TempHum.getTempUnit()));
                // Default ticks shown until history data arrives; refreshYCoordDesc later rebuilds
                // the list from the data.
                mYCoordValueList.add(6);
                mYCoordValueList.add(12);
                mYCoordValueList.add(18);
                mYCoordValueList.add(24);
                mYCoordValueList.add(30);
                break;
            // 湿度
            case TYPE_HUMIDITY:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_24hour_humidity));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_humidity));
                mYCoordValueList.add(20);
                mYCoordValueList.add(40);
                mYCoordValueList.add(60);
                mYCoordValueList.add(80);
                mYCoordValueList.add(100);

                break;
            // 噪音
            case TYPE_NOISE:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_24hour_noise));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_noise));
                mYCoordValueList.add(30);
                mYCoordValueList.add(60);
                mYCoordValueList.add(90);
                mYCoordValueList.add(120);
                mYCoordValueList.add(150);
                break;
            // 甲醛
            case TYPE_CH2O:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_month_ch2o));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_ch2o));
                // CH2O ticks are stored in thousandths; initChartYDesc divides by 1000, so 400
                // shows as "0.4" and the top tick 2000 as "2.0mg/m³".
                mYCoordValueList.add(400);
                mYCoordValueList.add(800);
                mYCoordValueList.add(1200);
                mYCoordValueList.add(1600);
                mYCoordValueList.add(2000);
                break;
            // 二氧化碳
            case TYPE_CO2:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_month_co2));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_co2));
                mYCoordValueList.add(800);
                mYCoordValueList.add(1600);
                mYCoordValueList.add(2400);
                mYCoordValueList.add(3200);
                mYCoordValueList.add(4000);
                break;
            // TVOC
            case TYPE_TVOC:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_month_tvoc));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_tvoc));
                mYCoordValueList.add(2000);
                mYCoordValueList.add(4000);
                mYCoordValueList.add(6000);
                mYCoordValueList.add(8000);
                mYCoordValueList.add(10000);
                break;
            // PM2.5
            case TYPE_PM25:
                mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.mul6_curve_title_month_pm25));
                mTxtDesc.setText(ThemeManager.getString(R.string.mul6_curve_desc_pm25));
                mYCoordValueList.add(60);
                mYCoordValueList.add(120);
                mYCoordValueList.add(180);
                mYCoordValueList.add(240);
                mYCoordValueList.add(300);
                break;
        }
        // Labels are built from the ticks, and the chart's Y maximum is the last and largest tick,
        // for example 30 for temperature.
        initChartYDesc();
        mCsvChart.setYMaxValue(mYCoordValueList.get(mYCoordValueList.size() - 1));

        // 初始化横坐标时间
        refreshXCoordDesc(0);
    }

    /**
     * 刷新最新状态值
     */
    private void refreshCurrentValue() {
        // CH2O and TVOC are formatted with two decimals, temperature goes through getDisplayTemp,
        // and the rest use String.valueOf.
        switch (mStyleType) {
            case TYPE_TEMP:
                mTxtValue.setText(String.valueOf(UiUtils.TempHum.getDisplayTemp(mMcbMul6Stat.getTemp())));
                break;
            case TYPE_HUMIDITY:
                mTxtValue.setText(String.valueOf(mMcbMul6Stat.getHumi()));
                break;
            case TYPE_NOISE:
                mTxtValue.setText(String.valueOf(mMcbMul6Stat.getNoiseValue()));
                break;
            case TYPE_CH2O:
                mTxtValue.setText(SysUtils.Format.formatFloat("0.00", mMcbMul6Stat.getCh2oValue()));
                break;
            case TYPE_CO2:
                mTxtValue.setText(String.valueOf(mMcbMul6Stat.getCo2Value()));
                break;
            case TYPE_TVOC:
                mTxtValue.setText(SysUtils.Format.formatFloat("0.00", mMcbMul6Stat.getTvocValue()));
                break;
            case TYPE_PM25:
                mTxtValue.setText(String.valueOf(mMcbMul6Stat.getPm25Value()));
                break;
        }
    }

    /**
     * 获取曲线类型
     *
     * @return 曲线类型
     */
    private int getCurveHcType() {
        // Unknown style types keep 0. Temperature and humidity share one record type and are told
        // apart later in filterByTime by getCurveTemp versus getCurveHumidity.
        int curveHcType = 0;

        switch (mStyleType) {
            case TYPE_TEMP:
            case TYPE_HUMIDITY:
                curveHcType = 2;
                break;
            case TYPE_CH2O:
                curveHcType = 5;
                break;
            case TYPE_CO2:
                curveHcType = 9;
                break;
            case TYPE_NOISE:
                curveHcType = 15;
                break;
            case TYPE_TVOC:
                curveHcType = 11;
                break;
            case TYPE_PM25:
                curveHcType = 7;
                break;
        }
        return curveHcType;
    }

    /**
     * 初始化纵坐标显示内容
     */
    private void initChartYDesc() {
        // Only the top tick carries a unit suffix; lower ticks are bare numbers, and for
        // temperature they go through getDisplayTemp while the top one uses getCentTempDesc.
        List<String> yDesc = new ArrayList<>();
        int valueCount = mYCoordValueList.size();

        for (int i = 0; i < valueCount; i++) {
            int item = mYCoordValueList.get(i);
            // For example, humidity ticks 20 to 100 give "20", "40", "60", "80", "100%".
            if (i == valueCount - 1) {
                if (TYPE_TEMP == mStyleType) {
                    yDesc.add(UiUtils.TempHum.getCentTempDesc(item));
                } else if (TYPE_HUMIDITY == mStyleType) {
                    yDesc.add(item + "%");
                } else if (TYPE_NOISE == mStyleType) {
                    yDesc.add(item + "dB");
                } else if (TYPE_CH2O == mStyleType) {
                    yDesc.add((float) item / 1000 + "mg/m³");
                } else if (TYPE_CO2 == mStyleType) {
                    yDesc.add(item + "ppm");
                } else if (TYPE_TVOC == mStyleType) {
                    yDesc.add((float) item / 1000 + "mg/m³");
                } else if (TYPE_PM25 == mStyleType) {
                    yDesc.add(item + "ug/m³");
                }
            } else {
                if (TYPE_TEMP == mStyleType) {
                    yDesc.add(String.valueOf(UiUtils.TempHum.getDisplayTemp(item)));
                } else if (TYPE_CH2O == mStyleType
                        || TYPE_TVOC == mStyleType) {
                    // Float division turns 1200 into "1.2".
                    yDesc.add((float) item / 1000 + "");
                } else {
                    yDesc.add(item + "");
                }
            }
        }
        mCsvChart.setYDescList(yDesc);
    }

    /**
     * 横坐标显示内容
     *
     * @param TimeStamp 时间
     */
    private void refreshXCoordDesc(int TimeStamp) {
        mXCoordValueList.clear();
        // A non-positive timestamp means the current time from SysUtils.Time.getUtcTime.
        int displayTime = TimeStamp > 0 ? TimeStamp : SysUtils.Time.getUtcTime();
        switch (mStyleType) {
            case TYPE_TEMP:
            case TYPE_HUMIDITY:
            case TYPE_NOISE:
                // 页面展示6个数据,所以间隔4小时
                for (int i = 0; i <= 5 ; i++) {
                    // Six labels four hours apart span 20 hours, matching the 21 hourly points;
                    // with displayTime at 14:xx they are 14:00, 10:00, 06:00, 02:00, 22:00, 18:00
                    // before reversal.
                    String curveCoord = SysUtils.Time.getFormatTime("HH", displayTime - 4 * 3600 * i) + ":00";
                    mXCoordValueList.add(curveCoord);
                }
                // Equals mMaxCount for the hourly types, so each point gets one X slot.
                mCsvChart.setXMaxValue(21);
                break;

            case TYPE_CH2O:
            case TYPE_CO2:
            case TYPE_TVOC:
            case TYPE_PM25:
                // 页面展示6个数据,所以间隔6天
                for (int i = 0; i <= 5; i++) {
                    // Six labels six days apart span 30 days, matching the 31 daily points.
                    String curveCoord = SysUtils.Time.getFormatTime("MM-dd", displayTime - 6 * 24 * 3600 * i);
                    mXCoordValueList.add(curveCoord);
                }
                mCsvChart.setXMaxValue(31);
                break;
        }
        //顺序反转
        Collections.reverse(mXCoordValueList);
        // After the reversal the labels run from oldest to newest, the same left-to-right order as
        // the reversed data in refreshCurve.
        mCsvChart.setXDescList(mXCoordValueList);
    }

    /**
     * 根据所列出的数值刷新纵坐标显示内容
     *
     * @param data 数值
     */
    private void refreshYCoordDesc(@NonNull List<Float> data) {
        // Empty data leaves the current ticks and chart range unchanged.
        if (data.isEmpty()) {
            return;
        }
        mYCoordValueList.clear();
        float minValue = data.get(0);
        float maxValue = data.get(0);

        for (int i = 0; i < data.size(); i++) {
            float value = data.get(i);
            if (minValue > value) {
                minValue = value;
            }
            if (maxValue < value) {
                maxValue = value;
            }
        }

        // Ticks are multiples of step = ceil(range / 5), built outward from 0 until they cover the
        // data.
        int valueCount = 5;
        if (0 > minValue) {
            // Example: min -7 and max 23 give step 6; the first loop adds -6, the reversal gives
            // [-6, 0], and the second loop extends the list with 6, 12, 18, 24. Y min becomes -12,
            // one step below the lowest tick, and Y max becomes 24.
            int step = (int) Math.ceil((maxValue - minValue) / valueCount);
            mYCoordValueList.add(0);
            while (minValue < mYCoordValueList.get(mYCoordValueList.size() - 1) - step) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) - step);
            }
            Collections.reverse(mYCoordValueList);
            while (maxValue > mYCoordValueList.get(mYCoordValueList.size() - 1)) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) + step);
            }
            mCsvChart.setYMinValue(mYCoordValueList.get(0) - step);
            mCsvChart.setYMaxValue(mYCoordValueList.get(mYCoordValueList.size() - 1));
        } else {
            // Example: max 47.3 gives step 10, ticks 10 to 50, and a Y range of 0–50. The ticks
            // start at one step, so 0 is the chart minimum but not a labelled tick; a max of 0
            // gives step 0 and the single tick 0.
            int step = (int) Math.ceil(maxValue / valueCount);
            mCsvChart.setYMinValue(0);
            mYCoordValueList.add(step);
            while (maxValue > mYCoordValueList.get(mYCoordValueList.size() - 1)) {
                mYCoordValueList.add(mYCoordValueList.get(mYCoordValueList.size() - 1) + step);
            }
            mCsvChart.setYMaxValue(mYCoordValueList.get(mYCoordValueList.size() - 1));
        }
        // Regenerates the labels, with units, from the new ticks.
        initChartYDesc();

    }

    /**
     * 根据时间压缩处理原始数据
     *
     * @return 处理后的List 历史数据
     */
    private List<Float> filterByTime( @NonNull List<List<ClibTmGHisRecdItem>> allHisItems, String format, int timeSpace) {
        // Produces one value per valid bucket, plus one zero for each time slot skipped between
        // consecutive buckets.
        List<Float> lstSearch = new ArrayList<>();
        String initTimeStr = "";
        int initTimeStamp;
        for (int i = 0; i < allHisItems.size(); i++) {
            List<ClibTmGHisRecdItem> lstItems = allHisItems.get(i);
            // Null or empty buckets, and buckets whose first record has a non-positive timestamp,
            // are skipped and do not move initTimeStr.
            if (lstItems == null || lstItems.isEmpty() || lstItems.get(0) == null
                    || lstItems.get(0).mTimeStamp <= 0) {
                continue;
            }
            String validTimeStr = SysUtils.Time.getFormatTime(format,
                    lstItems.get(0).mTimeStamp);
            // The first valid bucket seeds initTimeStr, the label of the previous slot.
            if (TextUtils.isEmpty(initTimeStr)) {
                initTimeStr = validTimeStr;
            }
            initTimeStamp = SysUtils.Time.getFormatTime(format, initTimeStr);
            Log.Activity.d("DEBUG valid time = %s.", validTimeStr);

            // Steps back from the previous slot by timeSpace until it reaches this bucket's label,
            // adding 0 for each slot in between. This relies on the formatted labels sorting in
            // time order, with buckets arriving newest first; a label that sorts after initTimeStr
            // adds no zeros. Example: hourly buckets at 10:00, 09:00 and 06:00 give v10, v9, 0, 0,
            // v6.
            while (!initTimeStr.equals(validTimeStr) && initTimeStr.compareTo(validTimeStr) > 0) {
                initTimeStamp -= timeSpace;
                initTimeStr = SysUtils.Time.getFormatTime(format, initTimeStamp);
                if (!initTimeStr.equals(validTimeStr)) {
                    //填充无效数据
                    Log.Activity.d("DEBUG null timeStr = %s.", initTimeStr);
                    lstSearch.add(0f);
                }
            }
            // A bucket's value is the plain mean of its records: temperature and humidity use
            // their own getters, every other type uses getCurveData; count is at least 1 because
            // empty buckets were skipped.
            float value = 0f;
            int count = lstItems.size();
            for (ClibTmGHisRecdItem item : lstItems) {
                if (TYPE_TEMP == mStyleType) {
                    value += item.getCurveTemp();
                }
                else if (TYPE_HUMIDITY == mStyleType) {
                    value += item.getCurveHumidity();
                }
                else {
                    value += item.getCurveData();
                }
            }
            value = value / count;
            lstSearch.add(value);
        }
        return lstSearch;
    }

    /**
     * 根据时间将历史数据分组
     *
     * @param lstItems 未处理的原始数据
     * @return 以时间格式分组的List 列表
     */
    private List<List<ClibTmGHisRecdItem>> margeByTime(@NonNull List<ClibTmGHisRecdItem> lstItems, String format) {
        // Groups runs of consecutive records whose timestamps format to the same string.
        // Non-adjacent records with equal labels land in separate groups, so the input order
        // decides the bucketing; null items are skipped.
        String timeCompareFlag = "";
        List<List<ClibTmGHisRecdItem>> lstSearch = new ArrayList<>();
        List<ClibTmGHisRecdItem> spaceList = null;
        for (ClibTmGHisRecdItem item : lstItems) {
            if (item == null) {
                continue;
            }
            // With "yyyy-MM-dd HH", records at 10:05 and 10:40 on the same day share one group.
            String currentTimeFlag = SysUtils.Time.getFormatTime(format, item.mTimeStamp);
            if (!timeCompareFlag.equals(currentTimeFlag)) {
                spaceList = new ArrayList<>();
                spaceList.add(item);
                timeCompareFlag = currentTimeFlag;
                lstSearch.add(spaceList);
            } else {
                if (spaceList != null) {
                    spaceList.add(item);
                }
            }
        }
        return lstSearch;
    }

    /**
     * 刷新曲线
     */
    private void refreshCurve() {
        // mCurveHcType selects which record type is fetched.
        List<ClibTmGHisRecdItem> lstItems = mHisRecdTmGCurveUI.getAllHisItems(mCurveHcType);

        //过滤2000年以前的数据
        if (!SysUtils.Arrays.isEmpty(lstItems)) {
            // Records with mTimeStamp below this threshold are removed through the iterator before
            // bucketing.
            int validTimeStamp = 946656000;
            Iterator<ClibTmGHisRecdItem> it = lstItems.iterator();

            while (it.hasNext()) {
                ClibTmGHisRecdItem item = it.next();
                if (item.mTimeStamp < validTimeStamp) {
                    it.remove();
                }
            }

            if (!lstItems.isEmpty()) {
                // This limits buckets, not raw records, so several records per hour still give
                // up to mMaxCount points.
                List<List<ClibTmGHisRecdItem>> margeList = margeByTime(lstItems, mFormat);
                // Keeps at most mMaxCount buckets, taken from the front of the list.
                margeList = margeList.subList(0, margeList.size() > mMaxCount ? mMaxCount : margeList.size());
                List<Float> filterList = filterByTime(margeList, mFormat, mSpace);
                // Gap filling can add zeros beyond mMaxCount, so the result is trimmed again;
                // adding to this subList below writes through to filterList.
                List<Float> data = filterList.subList(0, filterList.size() > mMaxCount ? mMaxCount : filterList.size());
                // Short data is padded at the end with zeros, which after the reversal become the
                // oldest, leftmost points; for example, 15 daily values get 16 zeros.
                if(data.size() < mMaxCount){
                    for (int i = data.size(); i < mMaxCount; i++) {
                        data.add(0f);
                    }
                }

                //数据加载顺序反转,现在从最终1位开始
                Collections.reverse(data);
                // lstItems is non-empty here, so the first remaining record's timestamp anchors
                // the newest X label.
                refreshXCoordDesc(SysUtils.Arrays.isEmpty(lstItems) ? SysUtils.Time.getUtcTime() : lstItems.get(0).mTimeStamp);
                // Y ticks are recomputed from the padded data, so any padding zero pulls 0 into
                // the Y range.
                refreshYCoordDesc(data);
                mCsvChart.setData(data);
            }
        }
    }

    @Override
    protected void refreshPageUi(boolean isStatusChanged) {
        // On a status change the device objects are fetched again; if either is missing, the page
        // is not refreshed.
        if (isStatusChanged && !initDatas()) {
            return;
        }
        super.refreshPageUi(isStatusChanged);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 最新状态值
        refreshCurrentValue();

        // 曲线
        refreshCurve();
    }

    @Override
    public void onKitEventReceived(int evt_id, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, evt_id, handle, err);
        // Ids 1–4 re-run initDatas before refreshing, while 402 refreshes with the current
        // references.
        switch (evt_id) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 刷新页面
                refreshPageUi(true);
                break;
            case 402:
                refreshPageUi(false);
                break;
            default:
                break;
        }
    }
}
