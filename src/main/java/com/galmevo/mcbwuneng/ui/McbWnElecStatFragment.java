/*
 * Shows electricity statistics for a Wuneng switch slave: the current month's total, live power,
 * current and voltage, and a daily energy curve covering the last 122 days. initDatas looks the
 * device up by handle and caches its electric info, and refreshPageUi reads that info into the
 * text views and the chart. While the page is resumed, a Handler loop asks the device for fresh
 * readings every five seconds, and kit events are subscribed for both the device and its master.
 * Event code 4 re-reads the data through refreshPageUi(true), and codes 1 to 3 only recheck
 * offline state. Pausing stops the loop and drops all event subscriptions.
 */
package com.galmevo.mcbwuneng.ui;

import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.dev.McbWunengSlave;
import com.galmevo.mcbwuneng.ui.view.CustomCurveChartView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Macbee Wuneng electric curve Fragment.
 *
 */
public class McbWnElecStatFragment extends BaseFragment implements KitEventHandler {
    /** 查询实时功率的定时间隔 */
    private static final int DELAY_TIMER_QUERY = 5 * 1000;

    /** 曲线图X、Y轴数据格式化格式字符串 */
    private static final String FORMAT_CURVE_X_UNIT = "M.d";
    private static final String FORMAT_CURVE_Y_UNIT = "0.###";
    /** 显示实时功率的格式化符串 */
    private static final String FORMAT_ELE_POWER = "0";
    /** 显示实时电压、电流的格式化符串 */
    private static final String FORMAT_ELE_A_V = "0.#";
    /** 显示电量格式化符串 */
    private static final String FORMAT_ELE_TOTAL = "0.###";
    /** 曲线图X轴显示个数 */
    private static final int X_COUNT = 5;
    /** 曲线图Y轴显示个数 */
    private static final int Y_COUNT = 4;

    /** 五能开关设备 */
    private McbWunengSlave          mWunengSlave     = null;
    /** 五能开关电能信息实体 */
    private ClibMcbWnElecInfo       mClibWnElecInfo  = null;
    /** 用于延迟查询功率的Handler缓存类 */
    private Handler                 mHandler         = new Handler();
    /** 用于排序和过滤空数据的集合 */
    private List<ClibMcbWnElecItem> mValidEleItems   = new ArrayList<>();

    /** 顶部显示本月总电量的TextView */
    private TextView                mTxtTotal;
    /** 实时功率TextView */
    private TextView                mTxtPower;
    /** 实时电压TextView */
    private TextView                mTxtVal;
    /** 实时电流TextView */
    private TextView                mTxtEle;
    /** 右上角查看详细信息的Image */
    private ImageView               mImgVDetail;
    /** 电能曲线自定义控件 */
    private CustomCurveChartView    mCcvElec;
    /** 实时功率Liner */
    private LinearLayout            mLlPower;
    /** 实时功率Liner的左线 */
    private View                    mViewLineLeft;

    @Override
    protected void initField() {
    }

    @Override
    protected boolean initDatas() {
        // Resolves the device from the page's handle; anything other than a McbWunengSlave,
        // including no device at all, makes the page fail to load.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if(baseDev instanceof McbWunengSlave == false) {
            return false;
        }

        mWunengSlave = (McbWunengSlave) baseDev;
        // The electric info is cached here and read by every later refresh, so refreshPageUi
        // depends on initDatas having succeeded first.
        mClibWnElecInfo = mWunengSlave.getWnElecInfo();
        return mClibWnElecInfo != null ? true : false;
    }

    /**
     * 启动或者停止实时功率查询的定时任务
     *
     * @param isSend TRUE为发送，否则停止
     */
    private void prepareToQueryEle(boolean isSend) {
        // Any pending run is removed first, so calling this on each resume keeps a single query
        // loop instead of stacking several, and calling it with false stops the loop completely.
        mHandler.removeCallbacks(mQueryPowerTask);
        if(isSend) {
            // post runs the first query at once; the task schedules every later query itself.
            mHandler.post(mQueryPowerTask);
        }
    }

    /** 用于发送查询实时功率定时器任务 */
    private Runnable mQueryPowerTask = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself only while a device is bound, giving one query every
            // DELAY_TIMER_QUERY ms (5 s) until prepareToQueryEle(false) removes it; the return
            // code is only logged.
            if(mWunengSlave != null) {
                int ret = mWunengSlave.ctrlQueryElec();
                Log.Tools.i("query the macbee wuneng elec : " + ret);
                mHandler.postDelayed(mQueryPowerTask, DELAY_TIMER_QUERY);
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // The X labels depend only on today's date, so they are rebuilt on each start rather than
        // on each data refresh.
        initXAxisData();
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        // Dereferences mWunengSlave, so this relies on initDatas having bound a device before
        // resume; the single unRegisterEvent in onCompatPause drops both subscriptions.
        ShareData.sKitEventDispatcher.registerEvent(this, mWunengSlave.getMasterHandle(), 0, 99);
        prepareToQueryEle(true);
        checkDevOffline();
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        prepareToQueryEle(false);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mbpg_elec_wuneng_fragment);
    }

    @Override
    protected void initView() {
        mTxtTotal       = (TextView) findViewById(R.id.txt_elec_total);
        mTxtPower       = (TextView) findViewById(R.id.txt_elec_w);
        mTxtVal         = (TextView) findViewById(R.id.txt_elec_v);
        mTxtEle         = (TextView) findViewById(R.id.txt_elec_a);
        mImgVDetail     = (ImageView) findViewById(R.id.imgv_elec_detail);
        mCcvElec        = (CustomCurveChartView) findViewById(R.id.cccv_elec_month);
        mLlPower        = (LinearLayout) findViewById(R.id.ll_elec_w);
        mViewLineLeft   = findViewById(R.id.view_elec_line_left);

        // The chart background follows the current theme's page background, with white as the
        // fallback.
        mCcvElec.setBackgroundColor(UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_page_background, Color.WHITE));

        setOnClickListener(mImgVDetail);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // The detail icon opens the list page for the same device handle.
        if (v.getId() == R.id.imgv_elec_detail) {
            McbWnElecListFragment.showThisPage(this, mHandle);
        }
    }

    @Override
    protected void refreshPageUi(boolean isInitdData) {
        // When asked to reload, the device data is re-read first; if the device is gone or has no
        // electric info, nothing further runs.
        if (isInitdData && !initDatas()) {
            return;
        }

        super.refreshPageUi(isInitdData);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mWunengSlave);

        // 本月总电量
        int total = 0;
        // Calendar.MONTH is zero based, so January reads element 0; a month array too short for
        // the current month, or an invalid entry, leaves the total at 0.
        ClibMcbWnElecItem[] elecItems = mClibWnElecInfo.getMonthEle();
        int curMonth = Calendar.getInstance().get(Calendar.MONTH);
        if(!SysUtils.Arrays.isEmpty(elecItems) && curMonth < elecItems.length) {
            if(elecItems[curMonth].isValid()) {
                total = elecItems[curMonth].getEle();
            }
        }

        // The raw total is divided by 1000 and shown with up to three decimals, so 12345 is shown
        // as 12.345.
        mTxtTotal.setText(SysUtils.Format.formatFloat(FORMAT_ELE_TOTAL, total / 1000f));

        // The power row and its divider are shown or hidden together, depending on whether the
        // device reports power support.
        if (mClibWnElecInfo.isSupportPower()) {
            mLlPower.setVisibility(View.VISIBLE);
            mViewLineLeft.setVisibility(View.VISIBLE);
            // 实时功率
            String pStr = SysUtils.Format.formatFloat(FORMAT_ELE_POWER, mClibWnElecInfo.getCurPower());
            mTxtPower.setText(pStr);
        } else {
            mLlPower.setVisibility(View.GONE);
            mViewLineLeft.setVisibility(View.GONE);
        }

        // 实时电流
        String aStr = SysUtils.Format.formatFloat(FORMAT_ELE_A_V, mClibWnElecInfo.getCurEle() / 1000f);
        // Current and voltage are both raw values divided by 1000 and shown with one decimal, so
        // 220400 is shown as 220.4.
        mTxtEle.setText(aStr);

        // 实时电压
        String vStr = SysUtils.Format.formatFloat(FORMAT_ELE_A_V, mClibWnElecInfo.getCurVal() / 1000f);
        mTxtVal.setText(vStr);

        // 电能数据
        elecItems = mClibWnElecInfo.getDayEle();
        // The filtered list is rebuilt only when day data exists; with an empty array the previous
        // contents are kept and drawn again.
        if(!SysUtils.Arrays.isEmpty(elecItems)) {
            mValidEleItems.clear();
            for (ClibMcbWnElecItem clibMcbWnElecItem : elecItems) {
                if(clibMcbWnElecItem.isValid()) {
                    mValidEleItems.add(clibMcbWnElecItem);
                }
            }
            // Sorting uses the items' own ordering; it matters only when two items fall on the
            // same day, where the later one overwrites that day's slot.
            Collections.sort(mValidEleItems);
        }

        initOrRefreshCurve();
    }

    /** 初始化或重新设置曲线图数据 */
    private void initOrRefreshCurve() {
        // With no valid day items the chart is left as it was last drawn.
        if(!SysUtils.Arrays.isEmpty(mValidEleItems)) {
            int maxEle=0, index;
            Calendar calendar = Calendar.getInstance();
            // Today and each item timestamp are pinned to the same hour, minute and second, so
            // their difference measures whole days before it is divided by 86400.
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            int now = (int) (calendar.getTimeInMillis() / 1000);
            // One slot per day for the last 122 days: the last slot, index 121, is today, and days
            // without data stay 0.
            float [] eles = new float[122];
            for (ClibMcbWnElecItem clibMcbWnElecItem : mValidEleItems) {
                calendar.setTimeInMillis(clibMcbWnElecItem.getTimestamp() * 1000L);
                calendar.set(Calendar.HOUR_OF_DAY, 8);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                int itemDay = (int) (calendar.getTimeInMillis() / 1000);
                // Days back from today count down from the last slot. An item from today gives 122
                // - 0 - 1 = 121 and one from 3 days ago gives 118; items 122 or more days old, or
                // dated after today, fall outside the array and are skipped.
                index = eles.length - (now - itemDay) / 86400 - 1;
                if(index >= 0 && index < eles.length) {
                    eles[index] = clibMcbWnElecItem.getEle();
                    // maxEle counts only items that landed in the window, so skipped days do not
                    // affect the scale.
                    maxEle = Math.max(maxEle, clibMcbWnElecItem.getEle());
                }
            }

            // The Y labels use the peak divided by 1000, while the chart's base value gets the raw
            // peak, matching the raw values stored in eles.
            initYAxisData(maxEle / 1000f);
            mCcvElec.setDataBaseValue(maxEle);
            mCcvElec.setChartData(eles);
            mCcvElec.prepareToDraw();
        }
    }

    /** 初始化y轴显示刻度数据 */
    private void initYAxisData(float maxY) {
        List<String> list = new ArrayList<>();
        if (maxY > 0) {
            // Builds four evenly spaced labels from maxY down to 0. For maxY = 6 the step is 2,
            // giving 6, 4, 2, 0, which are then reversed to 0, 2, 4, 6 so they ascend.
            float spac = maxY / (Y_COUNT - 1);
            for (int i = 0; i < Y_COUNT; ++i) {
                list.add(SysUtils.Format.formatFloat(FORMAT_CURVE_Y_UNIT, maxY));
                maxY -= spac;
            }
            Collections.reverse(list);
        } else {
            // Without a positive peak the axis gets a single 0 label.
            list.add("0");
        }

        mCcvElec.setYAxisUnit(ThemeManager.getString(R.string.mbpg_elec_curve_unit));
        mCcvElec.setYAxis(SysUtils.Arrays.toArray(list));
    }

    /** 初始化x轴显示刻度数据 */
    private void initXAxisData() {
        List<String> list = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        // Labels start 122 days back and step 30 days, giving offsets -122, -92, -62 and -32; the
        // fifth label is reset to today rather than 2 days ago, so the last tick matches the
        // chart's last slot.
        calendar.add(Calendar.DATE, -122);
        for (int i = 0; i < X_COUNT - 1; i++) {
            list.add(SysUtils.Time.getFormatTime(FORMAT_CURVE_X_UNIT, calendar.getTime()));
            calendar.add(Calendar.DATE, 30);
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        list.add(SysUtils.Time.getFormatTime(FORMAT_CURVE_X_UNIT, calendar.getTime()));
        mCcvElec.setXAxis(SysUtils.Arrays.toArray(list));
    }

    @Override
    public void onKitEventReceived(int eventcode, int handle, int errType) {
        UiUtils.Dev.logKitEvent(this, eventcode, handle, errType);

        // Codes 1 to 3 only recheck offline state; code 4 reloads the device data through
        // refreshPageUi(true).
        switch (eventcode) {
            case 1:
            case 2:
            case 3:
                checkDevOffline();
                break;
            case 4:// 设备有数据更新
                refreshPageUi(true);
                break;
        }
    }
}
