/*
 * Shows the last day's temperature and humidity records of an air conditioner as two curves, with
 * the current room readings above them. initDatas fetches both records from the device, and the
 * page opens only if at least one is valid. refreshPageUi rebuilds everything on each refresh. It
 * reads the current values, then builds the time labels and the temperature labels; building the
 * temperature labels also fixes the scale. Finally it reduces each record to eleven averaged
 * points for the chart. Samples equal to 120 or 127 count as missing.
 */
package com.galmevo.commonaircon.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ICommonAirconCtrl;
import com.galmevo.commonaircon.R;
import com.galmevo.commonaircon.data.ClibCmac24HourRecord;
import com.galmevo.commonaircon.data.ClibCmacInfo;
import com.galmevo.view.custom.ChartTemperHum;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CmacCurve24Fragment extends BaseFragment {
    private ICommonAirconCtrl mCommonAirconCtrl;
    private ChartTemperHum mCthCurve;
    private TextView mTxtTempTitle;
    private TextView mTxtTempValue;
    private TextView mTxtHumTitle;
    private TextView mTxtHumValue;
    private float mCurrentTemp;
    private int mCurrentHum;
    private ClibCmac24HourRecord mTempRecord;
    private ClibCmac24HourRecord mHumRecord;
    private static final int CHART_LINE_INDEX_TEMP = 0;
    private static final int CHART_LINE_INDEX_HUM = 1;
    /**
     * Gives the number of left-axis labels, and this number plus one gives the number of time
     * labels.
     */
    private static final int CHART_Y_DESC_HUM = 5;
    /**
     * The number of consecutive samples averaged into one chart point.
     */
    private static final int MONTH_MAX_MUN = 12;
    private static final byte CHART_TEMPER_DELTA = 1;
    private LinearLayout mLlTemp;
    private LinearLayout mLlHum;
    private View mLine;

    private static final int CURVE_MAX_POINT = 144;
    /**
     * Marks a missing sample in a record and a missing current reading, and the blank-text checks
     * compare against it.
     */
    private static final int CURVE_POINT_DEF_ERR = 120;
    /**
     * Set by getYLeftDesc and used by refreshPageUi to scale temperatures, so the labels must be
     * built before the data.
     */
    private byte mTempMin;
    private byte mTempRange;

    /**
     * The device handle travels in the arguments under bf.k.handle, and initDatas later looks the
     * device up by mHandle.
     */
    public static void showThisPage(@NonNull BaseFragment base, int devHandle) {
        Bundle args = new Bundle();
        args.putBoolean("bf.k.st", true);
        args.putInt("bf.k.handle", devHandle);
        SimpleActivity.startFragment(base.getContext(), CmacCurve24Fragment.class.getName(), args);
    }

    /**
     * Returns false when the device is absent or not an ICommonAirconCtrl, or when neither record
     * is valid.
     */
    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if ((dev != null) && (dev instanceof ICommonAirconCtrl)) {
            mCommonAirconCtrl = (ICommonAirconCtrl) dev;
            ClibCmacInfo cmacInfo = mCommonAirconCtrl.getCmacInfo();
            if (cmacInfo != null) {
                mTempRecord = cmacInfo.getTempRecord();
                mHumRecord = cmacInfo.getHumRecord();
            }
            return (mTempRecord != null && mTempRecord.isValid())
                    || (mHumRecord != null && mHumRecord.isValid());
        }
        return false;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_hour_24_record);
    }

    /**
     * Gives six labels four hours apart that end at the current hour. At 10 o'clock the result is
     * 14:00, 18:00, 22:00, 02:00, 06:00, 10:00. Adding 24 keeps the modulo operand positive for
     * the earliest label.
     */
    private String[] getXTimeDesc() {
        String[] times = new String[CHART_Y_DESC_HUM + 1];
        Calendar cal = Calendar.getInstance();
        DecimalFormat df = new DecimalFormat("00");
        for (int index = 0; index < times.length; index++) {
            times[times.length - 1 - index]
                    = df.format(((cal.get(Calendar.HOUR_OF_DAY) - index * 4 + 24) % 24)) + ":00";
        }
        return times;
    }

    /**
     * Scans the valid samples for their min and max, and adds 1 of padding when the span is under
     * 5. It then rounds the min down and the max up to tens and builds five labels at min plus 2,
     * 4, 6, 8 and 10 tenths of the span. Samples 23 to 26 give 20 to 30, with labels 22, 24, 26,
     * 28, 30. Samples 18 to 31 give 10 to 40, with labels 16, 22, 28, 34, 40. With no valid data,
     * -50 to 50 gives -30, -10, 10, 30, 50.
     */
    public String[] getYLeftDesc() {
        byte max = 50;
        byte min = -50;
        if (mTempRecord != null && mTempRecord.hasValidData()) {
            byte[] aCmacHourData = mTempRecord.getData();
            byte current;
            byte dataMax = Byte.MIN_VALUE;
            byte dataMin = Byte.MAX_VALUE;
            for (byte aCmacHourDatum : aCmacHourData) {
                current = aCmacHourDatum;
                if (current == CURVE_POINT_DEF_ERR || current == Byte.MAX_VALUE) {
                    continue;
                }
                if (current < dataMin) {
                    dataMin = current;
                }
                if (current > dataMax) {
                    dataMax = current;
                }
            }

            final float dpValue = 0.1F;
            int threshold = 1;
            if (dataMax / (1.0f / dpValue) - dataMin / (1.0f / dpValue) < 1.0F
                    && dataMax - dataMin < 5) {
                threshold = 1;
            } else {
                threshold = 0;
            }
            if (dataMin > -Byte.MAX_VALUE) {
                dataMin = (byte) (int) (Math.floor((byte) (dataMin - threshold) / 10.0F) * 10.0);
            }
            if (dataMax < Byte.MAX_VALUE - 1) {
                dataMax = (byte) (int) (Math.ceil((byte) (dataMax + threshold) / 10.0F) * 10.0);
            }
            if (dataMin != 127 - 37 || dataMax != -127 + 37) {
                max = dataMax;
                min = dataMin;
            }
        }
        // The min and max are both multiples of ten, so the last label lands exactly on max.
        byte range = (byte) (int) ((max - min) / 10.0F);
        String[] descs = new String[CHART_Y_DESC_HUM];
        for (int index = 0; index < descs.length; index++) {
            descs[index] = UiUtils.TempHum.getCentTempDesc(min + ((range * 2 * (index + 1))));
        }
        mTempMin  = min;
        // A zero range is stored as 1 so the temperature scaling in refreshPageUi never divides by
        // zero.
        mTempRange = range == 0 ? 1 : range;
        return descs;
    }

    /**
     * A reading of exactly 0 counts as missing and is replaced by the marker, which refreshPageUi
     * shows as blank text.
     */
    private void updateTempHum() {
        mCurrentTemp = mCommonAirconCtrl.getRoomTemp();
        mCurrentHum = mCommonAirconCtrl.getRoomHum();
        if (mCurrentHum == 0) {
            mCurrentHum = CURVE_POINT_DEF_ERR;
        }
        if (mCurrentTemp == 0.0f) {
            mCurrentTemp = CURVE_POINT_DEF_ERR ;
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        updateTempHum();
        mTxtTempValue.setText(mCurrentTemp == CURVE_POINT_DEF_ERR  ? "" : SysUtils.Format.formatFloat("#.#", UiUtils.TempHum.getDisplayTemp(mCurrentTemp)));
        mTxtHumValue.setText(mCurrentHum == CURVE_POINT_DEF_ERR  ? "" : String.valueOf(mCurrentHum));
        mCthCurve.setXMainDesps(getXTimeDesc());
        // Must come before the data loop because it sets mTempMin and mTempRange.
        mCthCurve.setYLeftDesps(getYLeftDesc());
        initViewData();
        // The chart gets 14 slots, and slots 0, 12 and 13 always hold 127 as gaps. Pass i reads
        // group i-1 and writes slot 12-i, so group 0 (samples 0 to 11) lands in slot 11 and group
        // 10 lands in slot 1. If a record is invalid, its slots 1 to 11 stay at 0.
        float[] dataTemp = new float[14];
        float[] dataHum = new float[14];
        byte averageTemp ;
        int averageHum ;
        for (int i = 0; i < 14; i++) {
            if (i == 13
                    || i == 12
                    || i == 0) {
                dataHum[i] = Byte.MAX_VALUE;
                dataTemp[i] = Byte.MAX_VALUE;
                continue;
            }
            if (mTempRecord != null && mTempRecord.isValid()) {
                averageTemp = getAverageData(mTempRecord.getData(), i - 1);
                if (averageTemp == Byte.MAX_VALUE || averageTemp == CURVE_POINT_DEF_ERR) {
                    averageTemp = Byte.MAX_VALUE;
                    dataTemp[12 - i] = averageTemp;
                }else{
                    final float dpValue = 0.1f;
                    // Places the average as a percentage of the axis span from mTempMin to
                    // mTempMin plus ten ranges. With min 20 and range 1, an average of 25 gives 5
                    // × 100 / 10 = 50.
                    dataTemp[12 - i] = (averageTemp - mTempMin) * (100.0F / (mTempRange * (1.0f / dpValue)));
                }
            }
            if (mHumRecord != null && mHumRecord.isValid()) {
                averageHum = getAverageData(mHumRecord.getData(), i - 1);
                if (averageHum == Byte.MAX_VALUE || averageHum == CURVE_POINT_DEF_ERR) {
                    averageHum = Byte.MAX_VALUE;
                    dataHum[12 - i] = averageHum;
                }else{
                    // Humidity is plotted unscaled, as its raw averaged value.
                    dataHum[12 - i] = averageHum;
                }
            }
        }

        mCthCurve.setData(CHART_LINE_INDEX_TEMP, dataTemp);
        mCthCurve.setData(CHART_LINE_INDEX_HUM, dataHum);
        mCthCurve.setLanguage(ShareData.sLanguageManager.getCurLocale().getLanguage());
        mCthCurve.invalidate();
    }

    /**
     * Averages the 12 samples of group index, for example data[24..35] for index 2, skipping 120
     * and 127. It returns 120 when the array is too short or every sample is 120 or 127.
     */
    private byte getAverageData(byte[] data, int index) {
        if (data.length >= (index + 1) * MONTH_MAX_MUN) {
            int tol = 0;
            int num = 0;
            int tempValue;
            for (int i = 0; i < MONTH_MAX_MUN; i++) {
                tempValue = data[index * MONTH_MAX_MUN + i];
                if (tempValue == CURVE_POINT_DEF_ERR || tempValue == Byte.MAX_VALUE) {
                    continue;
                } else {
                    tol += tempValue;
                    num++;
                }
            }
            if (num == 0) {
                return CURVE_POINT_DEF_ERR;
            }

            return (byte) (int) SysUtils.Format.formatFloat(tol / (num * 1.0f), 0);
        }
        return CURVE_POINT_DEF_ERR;
    }

    @Override
    protected void initView() {
        mTxtTempTitle = (TextView) findViewById(R.id.txt_hour_24_temp_title);
        mTxtTempValue = (TextView) findViewById(R.id.txt_hour_24_temp_value);
        mTxtHumTitle = (TextView) findViewById(R.id.txt_hour_24_hum_title);
        mTxtHumValue = (TextView) findViewById(R.id.txt_hour_24_hum_value);
        mCthCurve = (ChartTemperHum) findViewById(R.id.cth_hour_24_curve);
        mLine = findViewById(R.id.view_hour_24_line);
        mLlTemp = (LinearLayout) findViewById(R.id.ll_hour_24_temp);
        mLlHum = (LinearLayout) findViewById(R.id.ll_hour_24_hum);
    }

    /**
     * Both blocks set the divider line, and the temperature block runs last, so its outcome wins.
     * With valid humidity but invalid temperature, the line ends up hidden.
     */
    private void initViewData() {
        if (mHumRecord != null && mHumRecord.isValid()) {
            mCthCurve.setIsShowYRight(true);
            mLlHum.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mTxtHumTitle.setText(ThemeManager.getString(R.string.cmac_hum_unit_format));
        } else {
            mCthCurve.setIsShowYRight(false);
            mLlHum.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }
        if (mTempRecord != null && mTempRecord.isValid()) {
            mLlTemp.setVisibility(View.VISIBLE);
            mLine.setVisibility(View.VISIBLE);
            mTxtTempTitle.setText(SysUtils.Format.formatText(ThemeManager.getString(R.string.cmac_temp_unit_format), UiUtils.TempHum.getTempUnit()));
        } else {
            mLlTemp.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }
        // The chart is always given two curves, even when one record is hidden.
        mCthCurve.setCurveCount(2);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.cmac_curve_title));
    }
}
