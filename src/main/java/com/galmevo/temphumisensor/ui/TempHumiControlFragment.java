/*
 * Shows one temperature and humidity sensor: the current temperature, humidity and battery level,
 * plus a chart of its stored history. initDatas resolves the device from mHandle and caches its
 * history array. Each event-driven refresh re-runs initDatas first, so the device and history are
 * fetched again before refreshPageUi redraws the text views and rebuilds the chart. The views are
 * looked up once in initView and must exist before any refresh. While resumed, the fragment
 * listens for kit events on both the sensor handle and its master handle, and the top-bar menu
 * opens the FAQ page or the device info page.
 */
package com.galmevo.temphumisensor.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.cmpg.CmpgWebViewFragment;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.temphumisensor.R;
import com.galmevo.temphumisensor.data.ClibChartData;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.view.custom.ChartTemperHum;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.dialog.popmenu.PopMenu;
import com.galmevo.view.dialog.popmenu.PopMenuItem;
import com.galmevo.view.dialog.popmenu.PopMenuItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.Calendar;

/**
 * 温湿度传感器
 */
public class TempHumiControlFragment extends BaseFragment implements KitEventHandler {

    private TempHumiSlave mTempHumiSlave   = null;
    public ClibChartData[]  mChartDatas     = null;
    private TextView        mTxtTempUnit    = null;
    private TextView        mTxtTemp        = null;
    private TextView        mTxtHumi        = null;
    private SlashBatteryView mSbvBattery    = null;
    private ChartTemperHum  mCthChart       = null;

    /**
     * These start at the opposite byte extremes so the first valid reading replaces both;
     * setTempHumiChart resets them the same way on every call.
     */
    private byte            mTempMin        = 127;
    private byte            mTempMax        = -128;

    /**
     * Number of history entries the chart requires; with any other length the chart is left
     * untouched.
     */
    private static final int   HISTORY_MAX_MUN   = 12;
    /**
     * Number of left-axis temperature labels.
     */
    private static final int CHART_Y_DESPS_HUM = 5;
    /**
     * 温湿度曲线数据索引：温度
     */
    private static final int CHART_LINE_INDEX_TEMPER = 0;
    /**
     * 温湿度曲线数据索引：湿度
     */
    private static final int CHART_LINE_INDEX_HUM = 1;

    /**
     * Degrees added on each side of the temperature range when it spans less than 5 degrees,
     * before the bounds are rounded to tens.
     */
    private static final byte  CHART_TEMPER_DELTA      = 1;

    /**
     * Starts this fragment on its own in a SimpleActivity, passing the device handle and the
     * bf.k.st flag in the bundle.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(context, TempHumiControlFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.addBackButton();
        mCtrlBarHelper.addPopMenuButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopMenu popMenu = new PopMenu(getActivity());
                // The FAQ item is added only when the device is known and has a FAQ URL; the
                // device-info item is always added.
                if (mTempHumiSlave != null) {
                    if (mTempHumiSlave.getFaqUrl() != null) {
                        PopMenuItem item1 = new PopMenuItem(R.drawable.bsvw_ic_more_menu_help,
                                getString(R.string.bsvw_dev_setting_faq));
                        popMenu.addItem(item1);
                    }
                }
                PopMenuItem item2 = new PopMenuItem(R.drawable.bsvw_ic_more_menu_dev_info,
                        getStringSafely(R.string.bsvw_dev_setting_dev_info));
                popMenu.addItem(item2);

                popMenu.setOnItemClickListener(new PopMenuItemClickListener() {
                    @Override
                    public void onItemClick(String tag) {
                        // Items are told apart by their label text, so these strings must match
                        // the ones used to build the items.
                        if (getStringSafely(R.string.bsvw_dev_setting_faq).equals(tag)) {
                            CmpgWebViewFragment.showThisPage(getContext(), tag, mTempHumiSlave.getFaqUrl());
                        } else if (getStringSafely(R.string.bsvw_dev_setting_dev_info).equals(tag)) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("bf.k.handle", mHandle);
                            UiShareData.sCmpgManager.gotoDevInfoPage(getContext(), bundle);
                        }
                    }
                });
                popMenu.show(v);
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // Returns false when the handle no longer resolves to a TempHumiSlave, which makes
        // refreshPageUi(boolean) skip the redraw.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (!(dev instanceof TempHumiSlave)) {
            return false;
        }
        mTempHumiSlave = (TempHumiSlave) dev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }
        // The history is re-read here, so each event-driven refresh charts the device's latest
        // history.
        mChartDatas = mTempHumiSlave.getHisDatas();
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.tmhm_fragment_control);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Events are taken for both the sensor and its master handle, so changes reported on the
        // master also refresh this page; onCompatPause drops both registrations.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this,
                mTempHumiSlave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void refreshPageUi(boolean onEvent) {
        // Re-resolving the device first keeps mTempHumiSlave current and skips drawing when the
        // handle no longer names a sensor.
        if (initDatas()) {
            super.refreshPageUi(onEvent);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mTempHumiSlave);

        setTempData();
        float Humi = mTempHumiSlave.getCurrentHumi();
        // 127 marks an invalid reading
        if (Humi == 127.0f) {
            Humi = 0;
        }
        // Humidity is shown with no decimal places.
        mTxtHumi.setText(String.valueOf(SysUtils.Format.formatFloat("#", Humi)));

        // The battery icon is shown only when setMacbeeV2Power accepts the reported value;
        // INVISIBLE keeps its layout space.
        if (mSbvBattery.setMacbeeV2Power(mTempHumiSlave.getBattery())) {
            mSbvBattery.setVisibility(View.VISIBLE);
        } else {
            mSbvBattery.setVisibility(View.INVISIBLE);
        }

        setTempHumiChart();
    }

    private void setTempHumiChart() {
        // Nothing is redrawn unless the history holds exactly HISTORY_MAX_MUN entries.
        if (SysUtils.Arrays.isEmpty(mChartDatas)||mChartDatas.length != HISTORY_MAX_MUN) {
            return;
        }
        float temperDelta = 0;
        mTempMin = 127;
        mTempMax = -128;
        for (ClibChartData data:mChartDatas) {
            if (data.isTempValid() ) {
                if (data.getTemp() > mTempMax) {
                    mTempMax = data.getTemp();
                }
                if (data.getTemp() < mTempMin) {
                    mTempMin = data.getTemp();
                }
            }
        }
        // Narrow ranges are padded. For example, readings from 21 to 23 span 2, so min becomes 20
        // and max becomes 24 before rounding.
        if(mTempMax - mTempMin < 5) {
            temperDelta = CHART_TEMPER_DELTA;
        }

        // Bounds are widened outward to multiples of ten. Continuing the example, 20 stays 20 and
        // 24 rounds up to 30. The guards skip values at the byte limits, which still hold their
        // start values when no reading was valid.
        if (mTempMin > -127) {
            mTempMin -= temperDelta;
            mTempMin = (byte) (Math.floor(mTempMin / 10.0f) * 10);
        }
        if (mTempMax < 126) {
            mTempMax += temperDelta;
            mTempMax = (byte) (Math.ceil(mTempMax / 10.0f) * 10);
        }
        // With no valid readings, min 127 becomes 120 and max -128 becomes -120. They cross, so
        // the axis falls back to -50..50.
        if(mTempMin > mTempMax) {
            mTempMax = 50;
            mTempMin = -50;
        }
        // Both bounds are multiples of ten, so perTemp is a tenth of the span and the five labels
        // sit at every fifth of it, ending at the max: for 20..30 they read 22, 24, 26, 28 and 30.
        int perTemp = (mTempMax - mTempMin)/10;
        String[] yDesps = new String[CHART_Y_DESPS_HUM];
        for (int i=0;i<CHART_Y_DESPS_HUM;i++) {
            yDesps[i] = UiUtils.TempHum.getCentTempDesc(mTempMin + perTemp*2*(i+1));

        }
        mCthChart.setYLeftDesps(yDesps);
        // Six hour labels two hours apart, filled right to left from the current hour: at 14:35
        // they read 04:00, 06:00, 08:00, 10:00, 12:00 and 14:00.
        String[] xDesps = new String[6];
        Calendar calendar = Calendar.getInstance();
        for (int i=0;i < xDesps.length;i++) {
            xDesps[xDesps.length - i -1] = SysUtils.Format.formatFloat("00", calendar.get(Calendar.HOUR_OF_DAY)) + ":00";
            calendar.add(Calendar.HOUR_OF_DAY, -2);
        }
        mCthChart.setXMainDesps(xDesps);

        // These hold two slots more than the history. The value 127 marks a slot with no point, as
        // it does for humidity readings, and slots 0, 12 and 13 are always set to it.
        float[] temper = new float[HISTORY_MAX_MUN+2];
        float[] humi = new float[HISTORY_MAX_MUN+2];
        for (int i =0;i <temper.length;i++) {
            if (i ==0 || i == HISTORY_MAX_MUN || i == HISTORY_MAX_MUN+1) {
                temper[i] = 127.0f;
                humi[i] = 127.0f;
                continue;
            }

            // Entry i lands in slot HISTORY_MAX_MUN - i, so the order is reversed: entry 1 goes to
            // slot 11 and entry 11 to slot 1.
            if (mChartDatas[i] != null) {
                if (mChartDatas[i].isTempValid()) {
                    // Temperature is plotted as a percentage of the axis span: 25 on a 20..30 axis
                    // gives 50.
                    temper[HISTORY_MAX_MUN - i] = (mChartDatas[i].getTemp() - mTempMin) * 100.0f / (mTempMax - mTempMin);
                } else {
                    temper[HISTORY_MAX_MUN - i] = 127.0f;
                }
                if (mChartDatas[i].isHumiValid()) {
                    // Humidity is used as a percentage directly and capped at 100.
                    if (mChartDatas[i].getHumi() > 100) {
                        humi[HISTORY_MAX_MUN - i] = 100.0f;
                    } else {
                        humi[HISTORY_MAX_MUN - i] = mChartDatas[i].getHumi();
                    }
                } else {
                    humi[HISTORY_MAX_MUN - i] = 127.0f;
                }
            }

        }
        mCthChart.setData(CHART_LINE_INDEX_TEMPER, temper);
        mCthChart.setData(CHART_LINE_INDEX_HUM, humi);
        mCthChart.setLanguage(ShareData.sLanguageManager.getCurLanguage().name());
        mCthChart.invalidate();
    }

    private void setTempData() {
        // The temperature text is left unchanged when the reading is invalid, while the unit label
        // is set on every call from UiUtils.TempHum.getTempUnit().
        if(mTempHumiSlave.isTempValid()) {
            float currentTempData = mTempHumiSlave.getCurrentTemp();
            mTxtTemp.setText(SysUtils.Format.formatFloat("#.#", UiUtils.TempHum.getDisplayTemp(currentTempData)));
        }


        mTxtTempUnit.setText(SysUtils.Text.format(ThemeManager.getString(R.string.tmhm_temp_desc), UiUtils.TempHum.getTempUnit()));
    }

    @Override
    protected void initView() {
        mTxtTempUnit    = (TextView) findViewById(R.id.txt_hmtm_temp_unit);
        mTxtTemp        = (TextView) findViewById(R.id.txt_hmtm_temp);
        mTxtHumi        = (TextView) findViewById(R.id.txt_hmtm_humi);
        mSbvBattery    = (SlashBatteryView) findViewById(R.id.sbv_tmhm_battery);
        mCthChart       = (ChartTemperHum) findViewById(R.id.cth_hmtm_chart);
        // Two curves, matching the temperature and humidity line indices 0 and 1 that
        // setTempHumiChart fills.
        if (mCthChart != null) {
            mCthChart.setCurveCount(2);
        }
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        // Events 1 to 4 refresh the page through refreshPageUi(true); all other events are only
        // logged.
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);
                break;
            default:
                break;
        }
    }
}
