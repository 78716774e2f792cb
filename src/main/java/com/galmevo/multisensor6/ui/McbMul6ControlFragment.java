/*
 * Drives the control panel for one multi-sensor slave device. It resolves the slave and its status
 * object from the handle, then builds a paged two-by-two grid of sensor tiles and a two-page
 * auto-scrolling top pager. Everything is redrawn from the device status whenever refreshPageUi
 * runs. Kit events for the slave and its master either trigger full refreshes or drive the city
 * lookup, which feeds the city label and the top weather pager. Alarm state drives the background,
 * an alarm line with inline icons, a repeating alarm sound and a pause countdown. The pause button
 * sends a timed pause command through a command handler, and lifecycle callbacks stop the sound,
 * the countdown and event listening.
 */
package com.galmevo.multisensor6.ui;

import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mcbgw.dev.McbGwDev;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.multisensor6.ui.data.Mul6StateData;
import com.galmevo.multisensor6.ui.data.TopStateData;
import com.galmevo.multisensor6.view.Mul6GridItemDecoration;
import com.galmevo.multisensor6.view.PagingScrollHelper;
import com.galmevo.multisensor6.view.RingRotateView;
import com.galmevo.multisensor6.view.ZoomOutTransformer;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.view.recyview.layoutmanager.HorizontalPageLayoutManager;
import com.galmevo.view.span.VerticalImageSpan;
import com.galmevo.view.viewpager.AutoScrollViewPager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.smartconfig.TimeCounter;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 多传感器6合1面板
 */
public class McbMul6ControlFragment extends BaseFragment implements KitEventHandler {

    /**
     * Thresholds for CO2 readings, passed with the current value to getValueLevelDesc to build the
     * level word in the CO2 tile. The PM2.5, TVOC, CH2O and noise triples below serve their tiles
     * the same way, always in low, mid, high order.
     */
    private static final float VALUE_LEVEL_CO2_LOW = 1000F;
    private static final float VALUE_LEVEL_CO2_MID = 2000F;
    private static final float VALUE_LEVEL_CO2_HIGH = 3000F;

    private static final float VALUE_LEVEL_PM25_LOW = 35F;
    private static final float VALUE_LEVEL_PM25_MID = 75F;
    private static final float VALUE_LEVEL_PM25_HIGH = 150F;

    private static final float VALUE_LEVEL_TVOC_LOW = 0.6F;
    private static final float VALUE_LEVEL_TVOC_MID = 1F;
    private static final float VALUE_LEVEL_TVOC_HIGH = 1.5F;

    private static final float VALUE_LEVEL_CH2O_LOW = 0.06F;
    private static final float VALUE_LEVEL_CH2O_MID = 0.15F;
    private static final float VALUE_LEVEL_CH2O_HIGH = 0.37F;

    private static final float VALUE_LEVEL_NOISE_LOW = 50F;
    private static final float VALUE_LEVEL_NOISE_MID = 60F;
    private static final float VALUE_LEVEL_NOISE_HIGH = 74F;

    /**
     * Slot positions in mMul6StateData, one per tile. INDEX_MAX sizes the array, so any new tile
     * needs a slot below it. Several of these values are also passed as the click tag that is
     * handed to the curve page.
     */
    private static final int INDEX_TEMP = 0;
    private static final int INDEX_HUMI = 1;
    private static final int INDEX_LIGHT = 2;
    private static final int INDEX_NOISE = 3;
    private static final int INDEX_CH2O = 4;
    private static final int INDEX_CO2 = 5;
    private static final int INDEX_TOVC = 6;
    private static final int INDEX_PM25 = 7;
    private static final int INDEX_SMOKE = 8;
    private static final int INDEX_CO = 9;
    private static final int INDEX_CH4 = 10;
    private static final int INDEX_WATER = 11;
    private static final int INDEX_SHOCK = 12;
    private static final int INDEX_BODY = 13;
    private static final int INDEX_LED = 14;
    private static final int INDEX_MAX = 15;

    /**
     * Top pager setup values: the offscreen page limit, the auto-scroll duration factor and the
     * auto-scroll interval.
     */
    private static final int PAGER_CACHE = 0;
    private static final int SCROLL_FACTORY = 10;
    private static final int SCROLL_SPACE = 2000;

    private LinearLayout mLlCityContainer;
    private TextView mTxtCityName;
    private SlashBatteryView mSbvBattery;

    private TextView mTxtLightLevelDesc;
    private TextView mTxtDrayColdDesc;
    private TextView mTxtPauseTime;
    private RingRotateView mRingRotateView;
    private ImageView mImgVPause;
    private TextView mTxtAlarmStateDesc;

    private LinearLayout mLlAlarmPauseContainer;
    private AutoScrollViewPager mAsvViewPager;

    private LinearLayout mLlIndexContainer;
    private RecyclerView mRecyclerView;

    private View mViewBottomView;
    private View mViewTopView;
    private BaseRecyclerAdapter mRecyclerAdapter;

    /**
     * Master gateway handle and serial, used for the city queries and city caches. The serial
     * stays 0 when the slave has no master object.
     */
    private int mMasterHandle;
    private long mMasterSn;
    /**
     * Set in initDatas and set again on each recreating refresh. Most redraw code dereferences
     * both without null checks, so it relies on initDatas having returned true.
     */
    private McbMul6Slave mMcbMul6Slave;
    private McbMul6Stat mMul6Stat;

    /**
     * Page last reported by the paging scroll helper. It is kept so that dot indicators rebuilt
     * after a tile rebuild still mark that page.
     */
    private int mPageIndex = 0;
    private int remainTime = 0; // 报警暂停恢复剩余时间, 单位秒
    /**
     * Tile objects cached by INDEX_ slot. A slot is filled once and reused across rebuilds, and
     * redraws only touch slots that are filled.
     */
    private Mul6StateData[] mMul6StateData;
    private List<TopStateData> mTopStateDataList;
    /**
     * Current content of the two top pages. refreshTopStatus compares these against freshly built
     * pages to decide whether the pager adapter must be replaced.
     */
    private TopStateData mTopStateData1;
    private TopStateData mTopStateData2;

    private TimeCounter mTimeCounter;
    /**
     * Number of grid pages at four tiles each. With one page or fewer, the dot indicator is
     * hidden.
     */
    private int mPageCount;
    /**
     * Set when the user confirms a city, so that a later failed city event reports the failure
     * with an alert, after which the flag is cleared.
     */
    private boolean mHasSetCity = false;
    private int mColorAlarm;
    private int mColorPauseAlarm;
    private TopStatePageAdapter mTopStateAdapter;
    /**
     * True while the alarm sound loop is armed. The runnable checks it on every run, and it stops
     * startAlarmSound from scheduling a second loop.
     */
    private boolean mIsStartAlarmSound;

    // 声音播放
    private static final int SOUND_PLAY_SPACE = 2000; // 声音播放间隔时间
    /**
     * A Handler built with the default constructor is bound to the looper of the thread that
     * creates the fragment, so the sound runnable runs on that thread.
     */
    private final Handler mSoundPlayHandler = new Handler();
    private Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            // 播放间隔结束后重新播放声音
            if (mIsStartAlarmSound && isPageActive()) {
                CommSoundHelper.getInstance().playSound(12);
                mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
            }
        }
    };
  
    /**
     * Command id routed through mCmdHandler. Its parameter is the pause length in seconds, passed
     * as an Integer.
     */
    private static final int KEY_PAUSE_ALARM = 1;
    /**
     * Bridges commands to the device. doAction forwards each command to sendCmd, and doRefresh
     * reloads the device before redrawing the whole page.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdId, boolean isFirst, Object param) {
            sendCmd(cmdId, param);
        }

        @Override
        public void doRefresh() {
            refreshPageUi(true);
        }
    };

    private void sendCmd(int cmdId, Object param) {
        switch (cmdId) {
            case KEY_PAUSE_ALARM:
                // The unboxing expects an Integer parameter. Both callers pass int values: for
                // example, 15 minutes picked in the dialog arrives here as 900, and the unpause
                // tap sends 0.
                int time = (Integer) param;
                int ret = mMcbMul6Slave.ctrlPauseAlarm(time);
                // A non-zero result from ctrlPauseAlarm counts as failure and leaves the UI
                // unchanged.
                if (ret != 0) {
                    break;
                }

                // On success the alarm view and pause controls are redrawn at once from the
                // slave's state, with the remaining time taken as the alarm start time minus the
                // current time.
                refreshAlarmStatus();
                refreshPauseStatus(mMul6Stat.getAlarmStartTime() - SysUtils.Time.getTime());
                break;
            default:
            	break;
        }
    }
    
    private IItemClickListener<BaseHolderData> mBottomItemClickListener = new IItemClickListener<BaseHolderData>() {
        @Override
        public void onItemClick(View view, BaseHolderData data) {
            // Only tiles whose extraObj is an Integer open the curve page, using that integer as
            // the index. Tiles without a click tag do nothing when tapped.
            if (data.extraObj instanceof Integer) {
                int index = (Integer) data.extraObj;
                McbMul6CurveFragment.showThisPage(McbMul6ControlFragment.this, mHandle, index);
            }
        }
    };

    @Override
    protected void initField() {
        setImmerseTitle(true);
        mCmdHandler.setCmdDelayMs(10 * 1000);
        // Both colors are read once here and reused by the pause button, the pause time text and
        // the alarm icon spans.
        mColorAlarm = ThemeManager.getColor(R.color.mul6_panel_alarm_color);
        mColorPauseAlarm = ThemeManager.getColor(R.color.mul6_panel_alarm_pause_color);
        mMul6StateData = new Mul6StateData[INDEX_MAX];
        mTopStateDataList = new ArrayList<>();

        // The pause countdown. Each callback lowers remainTime by one and shows the result, and
        // refreshPauseStatus starts the timer only while a pause is active.
        mTimeCounter = new TimeCounter();
        mTimeCounter.setTimeCallBack(new TimeCounter.ITimeCallBack() {
            @Override
            public void timeCallBack(int upTime) {
                if (remainTime > 0) {
                    remainTime--;
                }

                int time = remainTime;
                // Zero or less means the pause has run out, and 3600 or more is outside the range
                // shown; either way the timer stops and the pause controls are redrawn with no
                // time left. For example, 3602 first drops to 3601 and stops, while a 60-minute
                // pause of 3600 drops to 3599 and keeps counting.
                if ((time <= 0) || (time >= 60 * 60)) {
                    stopCountDown();
                    refreshPauseStatus(0);
                    time = 0;
                }
                // In the stop case stopCountDown has already set remainTime to 0, so passing 0
                // here hides the time text.
                refreshPauseTime(time);
            }
        });
    }

    @Override
    protected boolean initDatas() {
        // The slave, master and status fields are assigned only when the handle resolves to a
        // McbMul6Slave.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbMul6Slave) {
            mMcbMul6Slave = (McbMul6Slave) baseDev;
            mMasterHandle = mMcbMul6Slave.getMasterHandle();
            McbGwDev masterDev = mMcbMul6Slave.getMaster();
            mMasterSn = masterDev != null ? masterDev.getSn() : 0;
            mMul6Stat = mMcbMul6Slave.getMul6Stat();
        }
        // Returns false when the device or its status is missing, and refreshPageUi(true) then
        // skips the redraw.
        return mMcbMul6Slave != null && mMul6Stat != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mul6_fragment_control);
    }
    
    @Override
    protected void initView() {
        // 全沉浸模式
        mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 : ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));

        // find views
        mAsvViewPager = (AutoScrollViewPager) findViewById(R.id.asv_mul6_title_status_view_pager);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_mul6_title_status_battery);
        mLlCityContainer = (LinearLayout) findViewById(R.id.ll_mul6_title_city_container);
        mTxtCityName = (TextView) findViewById(R.id.txt_mul6_title_city_name);

        mViewTopView = findViewById(R.id.view_mul6_circle_top_empty_view);
        mRingRotateView = (RingRotateView) findViewById(R.id.rrv_mul6_ring_rotate);
        mTxtDrayColdDesc = (TextView) findViewById(R.id.txt_mul6_center_desc1);
        mTxtLightLevelDesc = (TextView) findViewById(R.id.txt_mul6_center_desc2);
        mTxtPauseTime = (TextView) findViewById(R.id.txt_mul6_center_desc3);
        mTxtAlarmStateDesc = (TextView) findViewById(R.id.txt_mul6_alarm_status_desc);

        mLlAlarmPauseContainer = (LinearLayout) findViewById(R.id.pll_mul6_pause_alarm_container);
        mImgVPause = (ImageView) findViewById(R.id.imgv_mul6_pause_alarm);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_mul6_status_recycler);
        mLlIndexContainer = (LinearLayout) findViewById(R.id.ll_mul6_status_index);
        mViewBottomView = findViewById(R.id.rf_6in1_panel_bottom_empty_view);

        // The tile grid and the top pager are built here, before any device data is drawn;
        // refreshPageUi fills in the values later.
        initTopState();
        initBottomState();

        // 启动旋转指示环动画
        mRingRotateView.startRotate();

        // Only the city area and the pause button are given click handling, which runs in
        // baseViewOnClickListerCallBack.
        setOnClickListener(
                mLlCityContainer,
                mImgVPause
        );

        // The city area is queried and shown only when the current language is Chinese. The city
        // label is refreshed again when event 10 arrives.
        if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
            // 查询设备中设置的城市
            BsLogicUtils.CityManager.queryCityInDev(mMasterHandle);

            // 刷新城市显示
            refreshCurrCity();
        }
    }

    /**
     * 初始化顶部状态
     */
    private void initTopState() {
        // Starts the top pager with placeholder pages, a fixed "20" temperature and default air
        // and wind text, until refreshTopStatus supplies device values.
        mTopStateDataList.clear();
        mTopStateData1 = new TopStateData();
        mTopStateData1.buildItem1(R.drawable.mul6_weather_cloudy, "20" + UiUtils.TempHum.getTempUnit());
        mTopStateData1.buildItem2(R.drawable.mul6_cloth_short_sleeve, "");
        mTopStateDataList.add(mTopStateData1);

        mTopStateData2 = new TopStateData();
        mTopStateData2.buildItem1(R.drawable.mul6_air_quality, ThemeManager.getString(R.string.mul6_air_good));
        mTopStateData2.buildItem2(R.drawable.mul6_wind_breeze, ThemeManager.getString(R.string.mul6_wind_breeze));
        mTopStateDataList.add(mTopStateData2);

        // mTopStateDataList is the same list that refreshTopStatus refills when a page changes.
        mTopStateAdapter = new TopStatePageAdapter(mTopStateDataList);
        mAsvViewPager.setAdapter(mTopStateAdapter);
        mAsvViewPager.setOffscreenPageLimit(PAGER_CACHE);
        mAsvViewPager.setAutoScrollDurationFactor(SCROLL_FACTORY);
        mAsvViewPager.setInterval(SCROLL_SPACE);
        mAsvViewPager.setSlideBorderMode(1);
        mAsvViewPager.setCycle(true);
        mAsvViewPager.setPageTransformer(true, new ZoomOutTransformer());
        // Touch is disabled, so the pages change only through the auto-scroll started next, which
        // advances every SCROLL_SPACE and cycles back to the first page.
        mAsvViewPager.setTouchEnable(false);
        mAsvViewPager.startAutoScroll();
    }

    /**
     * Returns true only for an in-range slot that is still empty. A null array or an out-of-range
     * index gives false, so callers neither create nor refresh anything for that index.
     */
    private boolean checkStateDataNull(int index) {
        if ((mMul6StateData == null) || (index < 0) || (index >= mMul6StateData.length)) {
            return false;
        }

        return mMul6StateData[index] == null;
    }

    /**
     * 重建底部显示内容
     */
    private void rebuildBottomState(List<Mul6StateData> _data) {
        // Tiles are gathered into two queues, with measured values in primary and detection states
        // in secondary, and are then interleaved into _data.
        LinkedList<Mul6StateData> primary = new LinkedList<>();
        LinkedList<Mul6StateData> secondary = new LinkedList<>();

        // 温度
        if (checkStateDataNull(INDEX_TEMP)) {
            mMul6StateData[INDEX_TEMP] = new Mul6StateData();
            mMul6StateData[INDEX_TEMP].buildIcon(R.drawable.mul6_status_temp,
                    ThemeManager.getString(R.string.mul6_home_temp), "", UiUtils.TempHum.getTempUnit());
            // Temperature registers click tag 1 and humidity tag 2, while the noise and gas sensor
            // tiles below pass their INDEX_ constant. Light, the detection tiles, body and LED
            // register no listener, so they do not open the curve page.
            mMul6StateData[INDEX_TEMP].buildClickListener(1, mBottomItemClickListener);
        }
        // Each tile is queued whether it was just created or was cached by an earlier rebuild.
        primary.add(mMul6StateData[INDEX_TEMP]);

        // 湿度
        if (checkStateDataNull(INDEX_HUMI)) {
            mMul6StateData[INDEX_HUMI] = new Mul6StateData();
            mMul6StateData[INDEX_HUMI].buildIcon(R.drawable.mul6_status_humidity,
                    ThemeManager.getString(R.string.mul6_home_humi), "", UiUtils.TempHum.getHumUnit());
            mMul6StateData[INDEX_HUMI].buildClickListener(2, mBottomItemClickListener);
        }
        primary.add(mMul6StateData[INDEX_HUMI]);

        // 光照
        if (checkStateDataNull(INDEX_LIGHT)) {
            mMul6StateData[INDEX_LIGHT] = new Mul6StateData();
            mMul6StateData[INDEX_LIGHT].buildIcon(R.drawable.mul6_status_light,
                    ThemeManager.getString(R.string.mul6_home_light), "", "lx");
        }
        primary.add(mMul6StateData[INDEX_LIGHT]);

        // 噪音
        if (mMcbMul6Slave.isTypeSupport(4)) {
            if (checkStateDataNull(INDEX_NOISE)) {
                mMul6StateData[INDEX_NOISE] = new Mul6StateData();
                mMul6StateData[INDEX_NOISE].buildIcon(R.drawable.mul6_status_noise,
                        ThemeManager.getString(R.string.mul6_home_noise), "", "dB");
                mMul6StateData[INDEX_NOISE].buildClickListener(INDEX_NOISE, mBottomItemClickListener);
            }
            primary.add(mMul6StateData[INDEX_NOISE]);
        }

        if (mMcbMul6Slave.isTypeSupport(2)) {
            // CH2O
            if (checkStateDataNull(INDEX_CH2O)) {
                mMul6StateData[INDEX_CH2O] = new Mul6StateData();
                mMul6StateData[INDEX_CH2O].buildIcon(R.drawable.mul6_status_ch2o,
                        ThemeManager.getString(R.string.mul6_home_ch2o), "", "mg/m³");
                mMul6StateData[INDEX_CH2O].buildClickListener(INDEX_CH2O, mBottomItemClickListener);
            }
            primary.add(mMul6StateData[INDEX_CH2O]);
        }

        if (mMcbMul6Slave.isTypeSupport(3)) {
            // CO2
            if (checkStateDataNull(INDEX_CO2)) {
                mMul6StateData[INDEX_CO2] = new Mul6StateData();
                mMul6StateData[INDEX_CO2].buildIcon(R.drawable.mul6_status_co2,
                        ThemeManager.getString(R.string.mul6_home_co2), "", "ppm");
                mMul6StateData[INDEX_CO2].buildClickListener(INDEX_CO2, mBottomItemClickListener);
            }
            primary.add(mMul6StateData[INDEX_CO2]);
        }

        if (mMcbMul6Slave.isTypeSupport(1)) {
            // TOVC
            if (checkStateDataNull(INDEX_TOVC)) {
                mMul6StateData[INDEX_TOVC] = new Mul6StateData();
                mMul6StateData[INDEX_TOVC].buildIcon(R.drawable.mul6_status_tvoc,
                        ThemeManager.getString(R.string.mul6_home_tvoc), "", "mg/m³");
                mMul6StateData[INDEX_TOVC].buildClickListener(INDEX_TOVC, mBottomItemClickListener);
            }
            primary.add(mMul6StateData[INDEX_TOVC]);
        }

        if (mMcbMul6Slave.isTypeSupport(0)) {
            // PM25
            if (checkStateDataNull(INDEX_PM25)) {
                mMul6StateData[INDEX_PM25] = new Mul6StateData();
                mMul6StateData[INDEX_PM25].buildIcon(R.drawable.mul6_status_pm25,
                        ThemeManager.getString(R.string.mul6_home_pm25), "", "ug/m³");
                mMul6StateData[INDEX_PM25].buildClickListener(INDEX_PM25, mBottomItemClickListener);
            }
            primary.add(mMul6StateData[INDEX_PM25]);
        }

        // A single support check adds the smoke, CO and combustible gas tiles together.
        if (mMcbMul6Slave.isTypeSupport(5)) {
            // 烟雾
            if (checkStateDataNull(INDEX_SMOKE)) {
                mMul6StateData[INDEX_SMOKE] = new Mul6StateData();
                mMul6StateData[INDEX_SMOKE].buildIcon(R.drawable.mul6_status_smoke,
                        ThemeManager.getString(R.string.mul6_home_smoke), "", "");
            }
            secondary.add(mMul6StateData[INDEX_SMOKE]);

            // 一氧化碳
            if (checkStateDataNull(INDEX_CO)) {
                mMul6StateData[INDEX_CO] = new Mul6StateData();
                mMul6StateData[INDEX_CO].buildIcon(R.drawable.mul6_status_co,
                        ThemeManager.getString(R.string.mul6_home_co), "", "");
            }
            secondary.add(mMul6StateData[INDEX_CO]);

            // 可燃气体
            if (checkStateDataNull(INDEX_CH4)) {
                mMul6StateData[INDEX_CH4] = new Mul6StateData();
                mMul6StateData[INDEX_CH4].buildIcon(R.drawable.mul6_status_ch4,
                        ThemeManager.getString(R.string.mul6_home_ch4), "", "");
            }
            secondary.add(mMul6StateData[INDEX_CH4]);
        }

        // 水浸
        if (checkStateDataNull(INDEX_WATER)) {
            mMul6StateData[INDEX_WATER] = new Mul6StateData();
            mMul6StateData[INDEX_WATER].buildIcon(R.drawable.mul6_status_water,
                    ThemeManager.getString(R.string.mul6_water_detect), "", "");
        }
        secondary.add(mMul6StateData[INDEX_WATER]);

        // 震动
        if (checkStateDataNull(INDEX_SHOCK)) {
            mMul6StateData[INDEX_SHOCK] = new Mul6StateData();
            mMul6StateData[INDEX_SHOCK].buildIcon(R.drawable.mul6_status_shock,
                    ThemeManager.getString(R.string.mul6_shock_detect), "", "");
        }
        secondary.add(mMul6StateData[INDEX_SHOCK]);


        // Body
        if (checkStateDataNull(INDEX_BODY)) {
            mMul6StateData[INDEX_BODY] = new Mul6StateData();
            mMul6StateData[INDEX_BODY].buildIcon(R.drawable.mul6_status_body_sensor,
                    ThemeManager.getString(R.string.mul6_body_sensor), "", "");
        }
        secondary.add(mMul6StateData[INDEX_BODY]);

        // LED
        if (checkStateDataNull(INDEX_LED)) {
            mMul6StateData[INDEX_LED] = new Mul6StateData();
            mMul6StateData[INDEX_LED].buildIcon(R.drawable.mul6_status_led,
                    ThemeManager.getString(R.string.mul6_light), "", "");
        }
        secondary.add(mMul6StateData[INDEX_LED]);

        // Each round takes two primary tiles (or the last one) and up to two secondary tiles. For
        // example, with no optional types, primary temp, humi, light and secondary water, shock,
        // body, LED give temp, humi, water, shock, light, body, LED.
        while (!primary.isEmpty()) {
            if (primary.size() >= 2) {
                _data.add(primary.remove());
                _data.add(primary.remove());
            } else {
                _data.add(primary.remove());
            }

            if (secondary.size() >= 2) {
                _data.add(secondary.remove());
                _data.add(secondary.remove());
            } else if (secondary.size() > 0) {
                _data.add(secondary.remove());
            }
        }
        // Any secondary tiles left after primary runs out are appended in their original order.
        _data.addAll(secondary);
    }

    /**
     * 初始化底部显示内容
     */
    private void initBottomState() {
        // Builds the first tile list and the paged grid. PagingScrollHelper reports page changes,
        // which store the page and move the dot indicator.
        List<Mul6StateData> list = new ArrayList<>();
        rebuildBottomState(list);

        mRecyclerAdapter = SimpleAdapterHelper.recyclerAdapter();
        mRecyclerAdapter.updateAndNotifyData(list);
        // The layout manager and the item decoration both use 2 rows by 2 columns, so each page
        // holds four tiles.
        mRecyclerView.setLayoutManager(new HorizontalPageLayoutManager(DF_ROW_COUNT, DF_COLUMN_COUNT));
        // Removing the item animator makes tile updates redraw without change animations.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        new PagingScrollHelper(mRecyclerView).setOnPageChangeListener(new PagingScrollHelper.onPageChangeListener() {
            @Override
            public void onPageChange(int index) {
                mPageIndex = index;
                refreshIndex(index);
            }
        });
        mRecyclerView.addItemDecoration(new Mul6GridItemDecoration(getContext(),DF_ROW_COUNT, DF_COLUMN_COUNT));

        // 检查分页
        mPageCount = (int) Math.ceil(list.size() / (float) (DF_ROW_COUNT * DF_COLUMN_COUNT));
        refreshIndex(mPageIndex);
    }

    /**
     * These are declared after their first use, which is allowed for static final fields
     * referenced from methods.
     */
    private static final int DF_COLUMN_COUNT = 2;
    private static final int DF_ROW_COUNT = 2;

    /**
     * Redraws the page dots. The dots are recreated only when the page count differs from the
     * number of dots; otherwise only the selected state moves to currIndex.
     */
    private void refreshIndex(int currIndex) {
        // A single page needs no dots, and INVISIBLE keeps the row's space in the layout.
        if (mPageCount <= 1) {
            mLlIndexContainer.setVisibility(View.INVISIBLE);
            return;
        }
        mLlIndexContainer.setVisibility(View.VISIBLE);

        if (mPageCount != mLlIndexContainer.getChildCount()) {
            mLlIndexContainer.removeAllViews();
            // Each dot is fmwk_dimen_6 square, with half that size as its margin on every side.
            int bottomPointSpace = ThemeManager.getDimens(R.dimen.fmwk_dimen_6);
            for (int index = 0; index < mPageCount; index++) {
                ImageView pointView = new ImageView(getContext());

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bottomPointSpace, bottomPointSpace);
                int margin = bottomPointSpace / 2;
                params.setMargins(margin, margin, margin, margin);

                pointView.setLayoutParams(params);
                // The selector drawable shows the selected state. New dots start unselected,
                // except the one for the current page.
                pointView.setBackgroundDrawable(getResources().getDrawable(R.drawable.mul6_selector_index_point));

                if (currIndex == index) {
                    pointView.setSelected(true);
                }

                mLlIndexContainer.addView(pointView);
            }
        } else {
            int length = mLlIndexContainer.getChildCount();
            for (int index = 0; index < length; index++) {
                ImageView pointView = (ImageView) mLlIndexContainer.getChildAt(index);
                if (currIndex == index) {
                    pointView.setSelected(true);
                } else {
                    pointView.setSelected(false);
                }
            }
        }
    }

    private void startCountDown() {
        // A running timer is left alone so that repeated refreshes don't restart it.
        // refreshPauseStatus has already updated remainTime, and the next callback counts down
        // from that value.
        if (mTimeCounter.isRunning()) {
            return;
        }

        mTimeCounter.resetTimer();
        mTimeCounter.start();
    }

    private void stopCountDown() {
        // Clearing remainTime together with the timer stops an old count from showing up when the
        // countdown starts again.
        remainTime = 0;
        mTimeCounter.stop();
    }

    private void refreshPauseTime(int pauseTime) {
        // formatSeconds receives the remaining seconds, while a zero or negative value hides the
        // text instead.
        if (pauseTime > 0) {
            mTxtPauseTime.setVisibility(View.VISIBLE);
            mTxtPauseTime.setText(SysUtils.Time.formatSeconds(pauseTime, false));
        } else {
            mTxtPauseTime.setVisibility(View.GONE);
        }
    }

    @Override
    protected void refreshPageUi(boolean needRecreate) {
        // A recreating refresh first resolves the device again; if that fails, the base refresh is
        // skipped entirely.
        if (needRecreate && !initDatas()) {
            return;
        }
        super.refreshPageUi(needRecreate);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Each step below reads mMcbMul6Slave and mMul6Stat directly, so this path relies on
        // initDatas having succeeded.
        checkDevOffline(mMcbMul6Slave);

        // 刷新底部状态
        refreshBottomStatus();

        // 刷新报警状态
        refreshAlarmStatus();

        // 刷新电量状态
        refreshPowerStatus();

        // 刷新报警暂停状态
        refreshPauseStatus(mMul6Stat.getAlarmStartTime() - SysUtils.Time.getTime());

        // 刷新顶部状态
        refreshTopStatus();

        // 刷新中心位置
        refreshCenterDesc();
    }

    /**
     * 刷新当前城市
     */
    private void refreshCurrCity() {
        // Makes the city area visible on every call, whether or not a city is known.
        mLlCityContainer.setVisibility(View.VISIBLE);

        String cityName = BsLogicUtils.CityManager.getCityInDev(mMasterHandle, mMasterSn);
        if (!SysUtils.Text.isEmpty(cityName)) {
            // A known city gets a fixed width of three times the text size in pixels. With no
            // city, the prompt text wraps to its own width.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (mTxtCityName.getTextSize() * 3), LinearLayout.LayoutParams.WRAP_CONTENT);
            mTxtCityName.setLayoutParams(params);
            mTxtCityName.setText(cityName);
        } else {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mTxtCityName.setLayoutParams(params);
            mTxtCityName.setText(getString(R.string.mul6_please_chose_city));
        }
    }

    /**
     * pauseTime is the alarm start time minus now. For example, a start time 300 ahead of now
     * gives 300, and if the slave also reports a pause, the start icon is shown while the time
     * counts down.
     */
    private void refreshPauseStatus(int pauseTime) {
        // There are three states: an active pause with time left, an alarm without a pause, and
        // neither. Each branch sets the button, the countdown and the sound together.
        if ((pauseTime > 0) && (mMcbMul6Slave.isAlarmPause())) {
            // 显示报警暂停内容
            mLlAlarmPauseContainer.setVisibility(View.VISIBLE);
            mImgVPause.setImageResource(R.drawable.bsvw_comm_start);
            // During a pause, the button and time text take the alarm color if the slave still
            // reports an alarm, and the paused color otherwise.
            if (mMcbMul6Slave.isAlarm()) {
                mImgVPause.setColorFilter(mColorAlarm);
                mTxtPauseTime.setTextColor(mColorAlarm);
            } else {
                mImgVPause.setColorFilter(mColorPauseAlarm);
                mTxtPauseTime.setTextColor(mColorPauseAlarm);
            }

            // Overwriting remainTime brings a running countdown back in line with the device on
            // every refresh.
            remainTime = pauseTime;
            startCountDown();
            // The sound stays off for the whole pause.
            stopAlarmSound();
        } else {
            if (mMcbMul6Slave.isAlarm()) {
                // 显示报警暂停内容
                mLlAlarmPauseContainer.setVisibility(View.VISIBLE);
                mImgVPause.setImageResource(R.drawable.bsvw_comm_pause);
                mImgVPause.setColorFilter(mColorAlarm);
                mTxtPauseTime.setVisibility(View.GONE);

                // startAlarmSound ignores repeated calls, so refreshing while the alarm lasts
                // keeps a single sound loop.
                startAlarmSound();
                stopCountDown();
            } else {
                mLlAlarmPauseContainer.setVisibility(View.GONE);
                mTxtPauseTime.setVisibility(View.GONE);

                stopCountDown();
                stopAlarmSound();
            }
        }
    }

    /**
     * The first sound plays one SOUND_PLAY_SPACE after the start, not at once. Calling
     * removeCallbacks before posting keeps only one runnable pending.
     */
    private void startAlarmSound() {
        if (mIsStartAlarmSound) {
            return;
        }

        mIsStartAlarmSound = true;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    private void stopAlarmSound() {
        // Clearing the flag also ends a loop whose runnable is already running, since it checks
        // the flag before playing again.
        mIsStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    private void refreshCenterDesc() {
        // Both center lines come straight from the slave's description methods.
        mTxtDrayColdDesc.setText(mMcbMul6Slave.getBodyFeelDesc());
        mTxtLightLevelDesc.setText(mMcbMul6Slave.getLightLevelDesc());
    }

    private void refreshTopStatus() {
        // Without a cached city for this master the pager is hidden, but its pages are still
        // updated so current data is ready once a city is cached.
        boolean hasCache = BsLogicUtils.CityManager.checkHasCacheCity(mMasterHandle, mMasterSn);
        if (!hasCache) {
            // 没有城市缓存时不显示左右滑动列表
            mAsvViewPager.setVisibility(View.INVISIBLE);
        } else {
            mAsvViewPager.setVisibility(View.VISIBLE);
        }
        boolean pageChanged = false;

        TopStateData pageData;

        // Page one holds the weather icon with the outdoor temperature and the clothing icon. Page
        // two holds the air quality text and the wind icon with its text.
        pageData = new TopStateData();
        pageData.buildItem1(mMcbMul6Slave.getWeatherRid(), UiUtils.TempHum.getCentTempDesc(mMul6Stat.getOutTemp()));
        pageData.buildItem2(mMcbMul6Slave.getClothLevelRid(), "");
        // Relies on TopStateData.equals to detect changes, and an equal page keeps its existing
        // object.
        if (!mTopStateData1.equals(pageData)) {
            mTopStateData1 = pageData;
            pageChanged = true;
        }

        pageData = new TopStateData();
        pageData.buildItem1(R.drawable.mul6_air_quality, mMcbMul6Slave.getAirLevelDesc());
        pageData.buildItem2(mMcbMul6Slave.getWindLevelRid(), mMcbMul6Slave.getWindLevelDesc());
        if (!mTopStateData2.equals(pageData)) {
            mTopStateData2 = pageData;
            pageChanged = true;
        }

        // The list is refilled in page order and the adapter is replaced only when a page changed,
        // so unchanged data leaves the pager as it is.
        if (pageChanged) {
            mTopStateDataList.clear();
            mTopStateDataList.add(mTopStateData1);
            mTopStateDataList.add(mTopStateData2);
            mTopStateAdapter = new TopStatePageAdapter(mTopStateDataList);
            mAsvViewPager.setAdapter(mTopStateAdapter);
        }
    }

    private void refreshPowerStatus() {
        // 刷新电池电量
        boolean result = mSbvBattery.setMacbeeV2Power(mMul6Stat.getBattery());
        if (result) {
            mSbvBattery.setVisibility(View.VISIBLE);
        } else {
            mSbvBattery.setVisibility(View.GONE);
        }
    }

    private void refreshAlarmStatus() {
        // Alarm mode hides the two spacer views, switches to the alarm background and recolors the
        // ring. The else branch restores all of these.
        if (mMcbMul6Slave.isAlarm()) {
            mViewBottomView.setVisibility(View.GONE);
            mViewTopView.setVisibility(View.GONE);
            setBackgroundImage(R.drawable.mul6_shape_alarm_bg);
            mRingRotateView.setColorFilter(ThemeManager.getColor(R.color.mul6_panel_ring_icon_color_alarm));

            // 构造报警Span
            StringBuilder stringBuilder = new StringBuilder();
            // Every icon span is built from this pixel text size and tinted with the alarm color.
            int textSize = (int) mTxtAlarmStateDesc.getTextSize();
            VerticalImageSpan shockSpan = null;
            VerticalImageSpan waterSpan = null;
            VerticalImageSpan noiseSpan = null;
            VerticalImageSpan harmfulSpan = null;
            VerticalImageSpan dangerousSpan = null;
            if (mMcbMul6Slave.isShockAlarm()) {
                stringBuilder.append("vIc").append(" ").append(getString(R.string.mul6_alarm_shock));
                shockSpan = UiUtils.View.buildImageSpan(textSize, R.drawable.mul6_status_shock, mColorAlarm);
            }

            if (mMcbMul6Slave.isWaterAlarm()) {
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(" ").append(" ");
                }

                stringBuilder.append("wIc").append(" ").append(getString(R.string.mul6_alarm_water));
                waterSpan = UiUtils.View.buildImageSpan(textSize, R.drawable.mul6_status_water, mColorAlarm);
            }

            if (mMcbMul6Slave.isNoiseAlarm()) {
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(" ").append(" ");
                }

                stringBuilder.append("nIc").append(" ").append(getString(R.string.mul6_alarm_noise));
                noiseSpan = UiUtils.View.buildImageSpan(textSize, R.drawable.mul6_status_noise, mColorAlarm);
            }

            // The four air-quality alarms share one segment that lists the triggered ones joined
            // by 、. For example, with only the CH2O and PM2.5 alarms, it reads the CH2O label, 、,
            // the PM2.5 label, then the detected-over text.
            if (mMcbMul6Slave.isCh2oAlarm() || mMcbMul6Slave.isCo2Alarm() || mMcbMul6Slave.isTvocAlarm() || mMcbMul6Slave.isPm25Alarm()) {
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(" ").append(" ");
                }

                StringBuilder harmfulDescBuilder = new StringBuilder();

                if (mMcbMul6Slave.isCh2oAlarm()) {
                    harmfulDescBuilder.append(getString(R.string.mul6_slave_ch2o));
                }

                if (mMcbMul6Slave.isCo2Alarm()) {
                    if (!harmfulDescBuilder.toString().isEmpty()) {
                        harmfulDescBuilder.append("、");
                    }

                    harmfulDescBuilder.append(getString(R.string.mul6_slave_co2));
                }

                if (mMcbMul6Slave.isTvocAlarm()) {
                    if (!harmfulDescBuilder.toString().isEmpty()) {
                        harmfulDescBuilder.append("、");
                    }

                    harmfulDescBuilder.append(getString(R.string.mul6_slave_tvoc));
                }

                if (mMcbMul6Slave.isPm25Alarm()) {
                    if (!harmfulDescBuilder.toString().isEmpty()) {
                        harmfulDescBuilder.append("、");
                    }

                    harmfulDescBuilder.append(getString(R.string.mul6_slave_pm25));
                }

                // Non-Chinese text gets a space before the suffix, while Chinese text joins them
                // directly.
                if (!ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                    harmfulDescBuilder.append(" ");
                }

                harmfulDescBuilder.append(getString(R.string.mul6_detected_over));
                String harmDesc = harmfulDescBuilder.toString();

                String currDesc = stringBuilder.toString();

                // 检查是否原有描述中最后一行折行了
                int lastIndex = currDesc.indexOf("\n");
                if (lastIndex >= 0) {
                    currDesc = stringBuilder.toString().substring(lastIndex);
                }

                // If the current line plus the marker and this segment would be wider than the
                // screen, the segment starts on a new line. The width check measures the marker
                // text, not the icon.
                if (checkOverSingleLine(currDesc + "hIc" + " " + harmDesc)) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append("hIc").append(" ").append(harmfulDescBuilder);

                harmfulSpan = UiUtils.View.buildImageSpan(textSize, R.drawable.mul6_alarm_harmful_gas, mColorAlarm);
            }

            // Smoke, combustible gas and CO alarms share a second segment. It is built the same
            // way, but worded through the mul6_detected_alarm_format template.
            if (mMcbMul6Slave.isSmokeAlarm() || mMcbMul6Slave.isGasAlarm() || mMcbMul6Slave.isCoAlarm()) {
                if (!TextUtils.isEmpty(stringBuilder)) {
                    stringBuilder.append(" ").append(" ");
                }

                StringBuilder dangerousDescBuilder = new StringBuilder();
                if (mMcbMul6Slave.isSmokeAlarm()) {
                    dangerousDescBuilder.append(getString(R.string.mul6_slave_smoke));
                }

                if (mMcbMul6Slave.isGasAlarm()) {
                    if (!dangerousDescBuilder.toString().isEmpty()) {
                        dangerousDescBuilder.append("、");
                    }

                    dangerousDescBuilder.append(getString(R.string.mul6_slave_gas));
                }

                if (mMcbMul6Slave.isCoAlarm()) {
                    if (!dangerousDescBuilder.toString().isEmpty()) {
                        dangerousDescBuilder.append("、");
                    }

                    dangerousDescBuilder.append(getString(R.string.mul6_slave_co));
                }

                String dangerousDesc = !ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH) ? " " : "";
                dangerousDesc += SysUtils.Text.format(ThemeManager.getString(R.string.mul6_detected_alarm_format), dangerousDescBuilder.toString());

                String currDesc = stringBuilder.toString();

                // 检查是否原有描述中最后一行折行了
                int lastIndex = currDesc.indexOf("\n");
                if (lastIndex >= 0) {
                    currDesc = stringBuilder.toString().substring(lastIndex);
                }

                if (checkOverSingleLine(currDesc + "dIc" + " " + dangerousDesc)) {
                    stringBuilder.append("\n");
                }

                stringBuilder.append("dIc").append(" ").append(dangerousDesc);

                dangerousSpan = UiUtils.View.buildImageSpan(textSize, R.drawable.mul6_alarm_dangerous_gas, mColorAlarm);
            }

            // Spans are attached only after the text is complete, because the marker positions are
            // fixed only then.
            String textStr = stringBuilder.toString();
            SpannableString spanText = new SpannableString(textStr);

            UiUtils.View.checkSetSpan(spanText, shockSpan, "vIc");
            UiUtils.View.checkSetSpan(spanText, waterSpan, "wIc");
            UiUtils.View.checkSetSpan(spanText, noiseSpan, "nIc");
            UiUtils.View.checkSetSpan(spanText, dangerousSpan, "dIc");
            UiUtils.View.checkSetSpan(spanText, harmfulSpan, "hIc");

            mTxtAlarmStateDesc.setText(spanText);
            mTxtAlarmStateDesc.setVisibility(View.VISIBLE);
        } else {
            mTxtAlarmStateDesc.setVisibility(View.GONE);
            mViewBottomView.setVisibility(View.VISIBLE);
            mViewTopView.setVisibility(View.VISIBLE);
            setBackgroundImage(R.drawable.mul6_shape_panel_bg);
            mRingRotateView.setColorFilter(ThemeManager.getColor(R.color.mul6_panel_ring_icon_color));
        }
    }

    /**
     * Compares the pixel width of desc, measured with the alarm text's paint, against the full
     * screen width.
     */
    private boolean checkOverSingleLine(String desc) {
        return (int) mTxtAlarmStateDesc.getPaint().measureText(desc) > SysUtils.Screen.getScreenWidth();
    }

    /**
     * Returns true when a type the slave now supports has no tile yet; refreshBottomStatus then
     * rebuilds the grid.
     */
    private boolean checkSupportFlagChanged() {
        boolean needRebuild = false;
        if (mMcbMul6Slave.isTypeSupport(4)) {
            needRebuild |= checkStateDataNull(INDEX_NOISE);
        }

        if (mMcbMul6Slave.isTypeSupport(2)) {
            needRebuild |= checkStateDataNull(INDEX_CH2O);
        }

        if (mMcbMul6Slave.isTypeSupport(3)) {
            needRebuild |= checkStateDataNull(INDEX_CO2);
        }

        if (mMcbMul6Slave.isTypeSupport(1)) {
            needRebuild |= checkStateDataNull(INDEX_TOVC);
        }

        if (mMcbMul6Slave.isTypeSupport(0)) {
            needRebuild |= checkStateDataNull(INDEX_PM25);
        }

        if (mMcbMul6Slave.isTypeSupport(5)) {
            // The three gas tiles are created together, so a missing one among them means a
            // rebuild.
            needRebuild |= checkStateDataNull(INDEX_SMOKE) ||
                    checkStateDataNull(INDEX_CH4) ||
                    checkStateDataNull(INDEX_CO);
        }
        return needRebuild;
    }

    private void refreshBottomStatus() {
        // A rebuild reuses cached tiles, recounts the pages and keeps the current page index for
        // the dots.
        boolean needRebuild = checkSupportFlagChanged();

        if (needRebuild) {
            List<Mul6StateData> list = new ArrayList<>();
            rebuildBottomState(list);
            mRecyclerAdapter.updateAndNotifyData(list);
            // 检查分页
            mPageCount = (int) Math.ceil(list.size() / (float) (DF_ROW_COUNT * DF_COLUMN_COUNT));
            refreshIndex(mPageIndex);
        }

        // Every tile uses one icon color, which switches to the alarm color while the slave
        // reports an alarm.
        int iconColor = ThemeManager.getColor(R.color.mul6_panel_status_icon_color);
        boolean isAlarm = mMcbMul6Slave.isAlarm();

        if (isAlarm) {
            iconColor = ThemeManager.getColor(R.color.mul6_panel_status_icon_color_alarm);
        }

        // 温度
        if (!checkStateDataNull(INDEX_TEMP)) {
            mMul6StateData[INDEX_TEMP].colorIcon = iconColor;
            // The temperature passes through getDisplayTemp before it becomes text.
            mMul6StateData[INDEX_TEMP].refreshValue(String.valueOf(UiUtils.TempHum.getDisplayTemp(mMul6Stat.getTemp())));
        }

        // 湿度
        if (!checkStateDataNull(INDEX_HUMI)) {
            mMul6StateData[INDEX_HUMI].colorIcon = iconColor;
            mMul6StateData[INDEX_HUMI].refreshValue(String.valueOf(mMul6Stat.getHumi()));
        }

        // 光照
        if (!checkStateDataNull(INDEX_LIGHT)) {
            mMul6StateData[INDEX_LIGHT].colorIcon = iconColor;
            // Light and the graded sensors rebuild their label from the name plus the current
            // level on each refresh.
            mMul6StateData[INDEX_LIGHT].desc = ThemeManager.getString(R.string.mul6_home_light) + " " + mMul6Stat.getLightLevel();
            mMul6StateData[INDEX_LIGHT].refreshValue(String.valueOf(mMul6Stat.getLightValue()));
        }

        // 噪音
        if (!checkStateDataNull(INDEX_NOISE)) {
            mMul6StateData[INDEX_NOISE].colorIcon = iconColor;
            // The level word comes from getValueLevelDesc, called with the noise thresholds 50, 60
            // and 74 and the current reading.
            mMul6StateData[INDEX_NOISE].desc = ThemeManager.getString(R.string.mul6_home_noise) + " " +
                    mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_NOISE_LOW, VALUE_LEVEL_NOISE_MID, VALUE_LEVEL_NOISE_HIGH, mMul6Stat.getNoiseValue());
            mMul6StateData[INDEX_NOISE].refreshValue(String.valueOf(mMul6Stat.getNoiseValue()));
        }

        // body
        if (!checkStateDataNull(INDEX_BODY)) {
            // When the body sensor is enabled, it shows a white value with a description at 0x99
            // alpha. When disabled, the icon, description and value all dim to white at 0x66
            // alpha, ignoring the alarm icon color.
            if (mMcbMul6Slave.isBodySensorEnable()) {
                mMul6StateData[INDEX_BODY].colorIcon = iconColor;
                mMul6StateData[INDEX_BODY].colorDesc = 0x99ffffff;
                mMul6StateData[INDEX_BODY].colorValue = 0xffffffff;
                mMul6StateData[INDEX_BODY].refreshValue(ThemeManager.getString(R.string.bsvw_swipe_menu_defence));
            } else {
                mMul6StateData[INDEX_BODY].colorIcon = 0x66ffffff;
                mMul6StateData[INDEX_BODY].colorDesc = 0x66ffffff;
                mMul6StateData[INDEX_BODY].colorValue = 0x66ffffff;
                mMul6StateData[INDEX_BODY].refreshValue(ThemeManager.getString(R.string.bsvw_swipe_menu_offence));
            }
        }

        // 烟雾
        refreshAlarmSafeStatus(INDEX_SMOKE, iconColor, mMcbMul6Slave.isSmokeAlarm());

        // 一氧化碳
        refreshAlarmSafeStatus(INDEX_CO, iconColor, mMcbMul6Slave.isCoAlarm());

        // 可燃气体
        refreshAlarmSafeStatus(INDEX_CH4, iconColor, mMcbMul6Slave.isGasAlarm());

        // 水浸
        refreshAlarmSafeStatus(INDEX_WATER, iconColor, mMcbMul6Slave.isWaterAlarm());

        // 震动
        refreshAlarmSafeStatus(INDEX_SHOCK, iconColor, mMcbMul6Slave.isShockAlarm());

        // LED
        if (!checkStateDataNull(INDEX_LED)) {
            // The LED tile value is the mode text from getLedModeDesc.
            mMul6StateData[INDEX_LED].colorIcon = iconColor;
            mMul6StateData[INDEX_LED].refreshValue(getLedModeDesc());
        }

        // CH2O
        if (!checkStateDataNull(INDEX_CH2O)) {
            mMul6StateData[INDEX_CH2O].colorIcon = iconColor;
            mMul6StateData[INDEX_CH2O].desc = ThemeManager.getString(R.string.mul6_home_ch2o) + " " +
                    mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_CH2O_LOW, VALUE_LEVEL_CH2O_MID, VALUE_LEVEL_CH2O_HIGH, mMul6Stat.getCh2oValue());
            // CH2O and TVOC show two decimals through the 0.00 pattern, while CO2 and PM2.5 use
            // String.valueOf.
            mMul6StateData[INDEX_CH2O].refreshValue(SysUtils.Format.formatFloat("0.00", mMul6Stat.getCh2oValue()));
        }

        // CO2
        if (!checkStateDataNull(INDEX_CO2)) {
            mMul6StateData[INDEX_CO2].colorIcon = iconColor;
            mMul6StateData[INDEX_CO2].desc = ThemeManager.getString(R.string.mul6_home_co2) + " " +
                    mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_CO2_LOW, VALUE_LEVEL_CO2_MID, VALUE_LEVEL_CO2_HIGH, mMul6Stat.getCo2Value());
            mMul6StateData[INDEX_CO2].refreshValue(String.valueOf(mMul6Stat.getCo2Value()));
        }

        // TVOC
        if (!checkStateDataNull(INDEX_TOVC)) {
            mMul6StateData[INDEX_TOVC].colorIcon = iconColor;
            mMul6StateData[INDEX_TOVC].desc = ThemeManager.getString(R.string.mul6_home_tvoc) + " " +
                    mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_TVOC_LOW, VALUE_LEVEL_TVOC_MID, VALUE_LEVEL_TVOC_HIGH, mMul6Stat.getTvocValue());
            mMul6StateData[INDEX_TOVC].refreshValue(SysUtils.Format.formatFloat("0.00", mMul6Stat.getTvocValue()));
        }

        // PM25
        if (!checkStateDataNull(INDEX_PM25)) {
            mMul6StateData[INDEX_PM25].colorIcon = iconColor;
            mMul6StateData[INDEX_PM25].desc = ThemeManager.getString(R.string.mul6_home_pm25) + " " +
                    mMcbMul6Slave.getValueLevelDesc(VALUE_LEVEL_PM25_LOW, VALUE_LEVEL_PM25_MID, VALUE_LEVEL_PM25_HIGH, mMul6Stat.getPm25Value());
            mMul6StateData[INDEX_PM25].refreshValue(String.valueOf(mMul6Stat.getPm25Value()));
        }
    }

    private String getLedModeDesc() {
        String result = ThemeManager.getString(R.string.mul6_light_smart);
        // Modes 1 and 2 map to the open and close text. Mode 0, and any value not listed, falls
        // back to the smart text.
        switch (mMcbMul6Slave.getLightMode()) {
            case 0:
                result = ThemeManager.getString(R.string.mul6_light_smart);
                break;
            case 1:
                result = ThemeManager.getString(R.string.mul6_state_open);
                break;
            case 2:
                result = ThemeManager.getString(R.string.mul6_state_close);
                break;
        }
        return result;
    }

    /**
     * Shared by the detection tiles: it sets the icon color and shows the alarm or safe text, and
     * skips an empty slot.
     */
    private void refreshAlarmSafeStatus(int index, int iconColor, boolean alarm) {
        if (!checkStateDataNull(index)) {
            mMul6StateData[index].colorIcon = iconColor;
            if (alarm) {
                mMul6StateData[index].refreshValue(ThemeManager.getString(R.string.mul6_state_alarm));
            } else {
                mMul6StateData[index].refreshValue(ThemeManager.getString(R.string.mul6_state_safe));
            }
        }
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Registers this fragment for events from both the slave handle and its master handle.
        // onCompatPause removes both with one unRegisterEvent call.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mMcbMul6Slave.getMasterHandle(), 0, 99);
        // Restores the alarm sound stopped in onCompatPause and the pause countdown stopped in
        // onStop.
        refreshPauseStatus(mMul6Stat.getAlarmStartTime() - SysUtils.Time.getTime());
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        // Only the sound stops here; the pause countdown keeps running until onStop.
        stopAlarmSound();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pause countdown and any pending commands end with the page.
        stopCountDown();
        mCmdHandler.releaseAll();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        // Both actions require admin permission. The pause button plays its click sound before the
        // check, so a refused tap still makes the sound.
        if (v == mLlCityContainer) {
            // 检查管理员权限
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // 选择城市
            showCityPickerDialog();
        } else if (v == mImgVPause) {
            CommSoundHelper.getInstance().playSound(7);
            // 检查管理员权限
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                return;
            }

            // While paused, a 0-second pause command is sent at once; otherwise the duration
            // dialog opens.
            if (mMcbMul6Slave.isAlarmPause()) {
                mCmdHandler.onHappened(KEY_PAUSE_ALARM, 0);
            } else {
                showPauseTimeDialog();
            }
        }
    }

    @Override
    public void onKitEventReceived(int eventType, int handle, int err) {
        UiUtils.Dev.logKitEvent(this, eventType, handle, err);
        switch (eventType) {
            // Event types 1 to 4 reload the device and redraw the whole page.
            case 1:
            case 2:
            case 3:
            case 4:
                refreshPageUi(true);
                break;
            case 10:
                // A non-zero err is treated as a failed city query. The cached and local city are
                // cleared, and the picker opens unless this master is marked to ignore it.
                if (err != 0) {
                    // 如果失败, 则设置城市
                    if (!BsLogicUtils.CityManager.isIgnoreCity(mMasterSn)) {
                        showCityPickerDialog();
                    }

                    // The picker has already read the current city when it was built above, so it
                    // opens with the values from before this clearing.
                    BsLogicUtils.CityManager.clearCache(mMasterHandle);
                    BsLogicUtils.CityManager.removeLocalCity(mMasterSn);

                    // 刷新城市显示
                    refreshCurrCity();
                    // A failure that follows a user's city choice shows the failure alert once and
                    // then clears the flag.
                    if (mHasSetCity) {
                        mHasSetCity = false;
                        showAlert(getString(R.string.mul6_set_city_fail));
                    }
                } else {
                    // 保存查询得到的城市
                    boolean result = BsLogicUtils.CityManager.obtainCityInDev(mMasterHandle, mMasterSn);

                    // Only a successful obtainCityInDev refreshes the city label and the top pager
                    // and requests a weather update.
                    if (result) {
                        // 刷新城市显示
                        refreshCurrCity();
                        refreshTopStatus();
                        mMcbMul6Slave.updateWeather();
                    }
                }
                break;
            case 11:
                // Event 11 starts a new city query for the master.
                BsLogicUtils.CityManager.queryCityInDev(mMasterHandle);
                break;
            default:
                break;
        }
    }

    private void showPauseTimeDialog() {
        // The choices are in minutes. currentIndex(1) preselects 10, which also fills the dialog's
        // initial description.
        final String[] timeValues = {"5", "10", "15", "30", "45", "60",};

        final WheelDialogFragment.Item timeItem = WheelDialogFragment.buildItem(2);
        timeItem.addDataSource(timeValues).label(ThemeManager.getString(R.string.fmwk_timeformat_mins));
        timeItem.currentIndex(1);

        WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mul6_pause_alarm), SysUtils.Text.format(
                ThemeManager.getString(R.string.mul6_pause_desc), timeValues[1]));
        dialogFragment.addItems(timeItem);

        dialogFragment.setWheelListener(new WheelDialogFragment.OnDefaultWheelListener() {
            @Override
            public void onScrollFinish(int itemIndex, String curValue, int wheelId) {
                // Keeps the description in step with the wheel value after each scroll.
                dialogFragment.setWheelTopDesc(SysUtils.Text.format(ThemeManager.getString(R.string.mul6_pause_desc), curValue));
            }
        });

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String timeValue = dialogFragment.getSelectedValue(2);
                // Converts minutes to seconds and sends the result through mCmdHandler as
                // KEY_PAUSE_ALARM; for example, 30 becomes 1800.
                mCmdHandler.onHappened(KEY_PAUSE_ALARM, SysUtils.Format.formatInt(timeValue) * 60);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private void showCityPickerDialog() {
        List<String> provinceList = BsLogicUtils.CityManager.getProvinces();

        // With no province list there is nothing to pick from, so only an alert is shown.
        if (SysUtils.Arrays.isEmpty(provinceList)) {
            showAlert(ThemeManager.getString(R.string.mul6_city_empty));
            return;
        }

        // Both wheels start at the city currently set in the device and at the province that city
        // belongs to.
        String cityInDevName = BsLogicUtils.CityManager.getCityInDev(mMasterHandle, mMasterSn);
        String provinceName = BsLogicUtils.CityManager.getProvinceByCityName(cityInDevName);

        final WheelDialogFragment.Item provinceItem = WheelDialogFragment.buildItem(1);
        provinceItem.setDataSource(provinceList).currentValue(provinceName);

        final WheelDialogFragment.Item cityItem = WheelDialogFragment.buildItem(3);
        cityItem.setDataSource(BsLogicUtils.CityManager.getCitysByCityName(cityInDevName)).currentValue(SysUtils.Text.stringNotNull(cityInDevName));

        WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mul6_chose_city), null);
        dialogFragment.addItems(provinceItem, cityItem);

        dialogFragment.setWheelListener(new WheelDialogFragment.OnDefaultWheelListener() {
            @Override
            public void onScrollFinish(int itemIndex, String curValue, int wheelId) {
                // A scroll that reports itemIndex 1 reloads the city wheel (id 3) with the cities
                // of the chosen province.
                if (itemIndex == 1) {
                    List<String> list = BsLogicUtils.CityManager.getCityInProvince(curValue);
                    dialogFragment.notifyDataChanged(3, list.toArray(new String[list.size()]));
                }
            }
        });

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String selectCity = dialogFragment.getSelectedValue(3);

                // After the city is written, the master is marked to ignore further picker prompts
                // from event 10, and mHasSetCity arms the failure alert there.
                BsLogicUtils.CityManager.setCityInDev(mMasterHandle, selectCity);
                BsLogicUtils.CityManager.setIgnoreCity(mMasterSn, true);
                mHasSetCity = true;
                refreshCurrCity();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }
}
