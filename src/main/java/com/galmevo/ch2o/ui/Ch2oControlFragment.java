/*
 * Shows one formaldehyde sensor device as a control page: a circle animation for the alarm state,
 * the measured density checked against a chosen standard, the battery level, and a day-grouped
 * history curve. initDatas pulls the latest status and the history helpers from the device.
 * refreshPageUi then redraws every part from that state. Kit events and the refresh button both go
 * through mCmdHandler, whose doRefresh re-reads the data and redraws only while the page is
 * active. A repeating Handler runnable plays the alarm sound for as long as isStartAlarmSound is
 * set and the page is not paused.
 */
package com.galmevo.ch2o.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ch2o.R;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.dev.McbCh2oSlave;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleFlowView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Ch2oControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler {

    /**
     * How long, in milliseconds, the tapped alarm demo stays shown before the second sound and the
     * redraw.
     */
    protected static final int DF_DEMO_SHOW_TIME = 2000;

    private CircleFlowView mCircleFlowView;      //!< 甲醛监测操作部分
    private TextView mTvLastDetect;              //!< 上次检测时间
    private TextView mTvExceedTips;              //!< 超标提示
    private TextView mTvDensity, mTvStandard;    //!< 甲醛检测值、标准描述
    private SlashBatteryView mIvPowerSlash;      //!< 电池电量
    private CurveScrollView mCurveScroll;        //!< 历史纪录曲线
    private ImageButton mBtnRefresh;
    private Bitmap mAnimBitmap;

    private ClibCh2oStat mCh2oStat;           //!< 甲醛状态

    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    /**
     * True only while the demo started by tapping the circle is showing. While it is set,
     * refreshUiCircleAlarm treats the state as alarming.
     */
    private boolean isAlarmDemo;
    private boolean isPagePause;

    /**
     * Runs the delayed end of the alarm demo.
     */
    private Handler mAlarmDemoHandler = new Handler();

    /**
     * Milliseconds between alarm sound repeats, and also the delay before the first repeat.
     */
    protected final int SOUND_PLAY_SPACE = 2000;
    private boolean isStartAlarmSound = false;

    protected final Handler mSoundPlayHandler = new Handler();
    /**
     * Plays the sound, then posts itself again 2000 ms later. The loop ends on the first run that
     * finds the flag cleared or the page paused, because nothing is posted after that run.
     */
    protected Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (isStartAlarmSound && !isPagePause) {
                CommSoundHelper.getInstance().playSound(12);
                mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
            }
        }
    };

    @Override
    protected boolean initDatas() {
        BaseDev dev = getBaseDev();
        if (!(dev instanceof McbCh2oSlave)) {
            return false;
        }
        mCh2oDev = (McbCh2oSlave) dev;
        // 获取不到新状态时保留上一次的状态
        ClibCh2oStat ch2oStat = mCh2oDev.getCh2oStat();
        if (ch2oStat != null) {
            mCh2oStat = ch2oStat;
        }
        mHisRecdUI = mCh2oDev.getHisRecdUiInterface();
        mHisRecdParser = mCh2oDev.getHisRecdItemParser();
        return mCh2oStat != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.ch2o_control_fragment);
    }

    @Override
    protected void initField() {

    }

    @Override
    public void onCompatResume() {
        isPagePause = false;
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        isPagePause = true;
        stopAlarmSound();
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 如果需要立即检测 给予主动刷新
        if (mCh2oStat.needToCollectNow()) {
            mCh2oDev.refreshCh2o();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAnimBitmap != null) {
            mAnimBitmap.recycle();
            mAnimBitmap = null;
        }
        if (mCircleFlowView != null) {
            mCircleFlowView.recly();
        }
    }

    /**
     * 开始播放声音
     */
    private void startAlarmSound() {
        if (isStartAlarmSound) {
            return;
        }
        isStartAlarmSound = true;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    private void stopAlarmSound() {
        isStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    @Override
    protected void initView() {
        mCircleFlowView = (CircleFlowView) findViewById(R.id.ch2o_circleflowview);
        mTvLastDetect = (TextView) findViewById(R.id.ch2o_tv_last_collect);
        mTvExceedTips = (TextView) findViewById(R.id.ch2o_tv_exceed_tips);
        mTvDensity = (TextView) findViewById(R.id.ch2o_tv_hcho_density);
        mTvStandard = (TextView) findViewById(R.id.ch2o_tv_hcho_standard);
        mIvPowerSlash = (SlashBatteryView) findViewById(R.id.ch2o_imgv_ws_power_slash);
        mCurveScroll = (CurveScrollView) findViewById(R.id.ch2o_cs_ws_his);
        mBtnRefresh = (ImageButton) findViewById(R.id.ch2o_btn_refresh);

        setOnClickListener(mCircleFlowView, mBtnRefresh);
        mCurveScroll.setCurveScrollAdapter(mHisRecdAdapter);

        mAnimBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ch2o_alarm_ic);
        // 设置旋转图标的bitmap
        mCircleFlowView.initFlowView(mAnimBitmap, 4);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.ch2o_circleflowview) {
            // 显示报警的效果
            showAlarmDemo();
        } else if (id == R.id.ch2o_btn_refresh) {
            // Passes the tap to mCmdHandler with the device handle. Its doAction asks the device
            // to refresh and shows a success or failure toast.
            mCmdHandler.onHappened(mHandle, null);
        }
    }

    /**
     * 查看报警图标
     */
    private void showAlarmDemo() {
        // No demo is shown while a real alarm is on or a demo is already running, and without a
        // status.
        if (mCh2oStat == null || mCh2oStat.isAlarm() || isAlarmDemo) {
            return;
        }
        isAlarmDemo = true;
        // Because the flag is set here first, startAlarmSound inside refreshUiCircleAlarm returns
        // at once and schedules no repeat. The demo's sound comes only from the two direct
        // playSound calls.
        isStartAlarmSound = true;
        refreshUiCircleAlarm();
        AlertToast.showShortAlertCenter(this, ThemeManager.getString(R.string.ch2o_ctrl_demo_desc));
        CommSoundHelper.getInstance().playSound(12);
        mAlarmDemoHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The demo flag is always cleared; the second sound is played only if the page is
                // still active after DF_DEMO_SHOW_TIME.
                isAlarmDemo = false;
                if (isPageActive()) {
                    CommSoundHelper.getInstance().playSound(12);
                    refreshUiCircleAlarm();
                } else {
                    stopAlarmSound();
                }
            }
        }, DF_DEMO_SHOW_TIME);
    }

    @Override
    public void refreshPageUi() {
        refreshUiCircleAlarm();
        refreshUiCircleDesc();
        refreshUiBattery();
        refreshHistory();
    }

    protected void refreshUiCircleAlarm() {
        if (mCh2oStat == null) {
            return;
        }
        // The demo forces the circle into the alarm state. The flow count is updated only for a
        // real alarm, so a demo keeps the last count.
        boolean alarm = mCh2oStat.isAlarm();
        if (isAlarmDemo) {
            alarm = true;
        } else if (alarm) {
            mCircleFlowView.setCh2oFlowNum(mCh2oStat.getExceedTimesInt());
        }
        if (mCh2oStat.isAlarm() || isAlarmDemo) {
            startAlarmSound();
        } else {
            stopAlarmSound();
        }
        // The view status is written only when it changes, so a redraw in the same state does not
        // reset the flow animation.
        if (alarm != mCircleFlowView.getStatus()) {
            mCircleFlowView.setStatus(alarm);
            mCircleFlowView.setFlowStatus(alarm);
        }
    }

    private void refreshUiCircleDesc() {
        if (mCh2oStat == null) {
            return;
        }
        //检测时间
        if (mCh2oStat.isLastRecordTimeValid()) {
            String format = ThemeManager.getString(R.string.ch2o_last_gathering_time);
            String pattern;
            if (ShareData.sLanguageManager.currentSameLanguage(LanguageManager.LanguageId.LANG_ZH)) {
                pattern = "MM-dd HH:mm";
            } else {
                pattern = "HH:mm, MMM dd";
            }
            String collectTimeValue = SysUtils.Time.getFormatTime(pattern, mCh2oStat.mLastTime);
            mTvLastDetect.setText(String.format(format, collectTimeValue));
        } else {
            mTvLastDetect.setText("");
        }
        // A density of exactly 0 is read as "still collecting". The exceed tip becomes INVISIBLE
        // rather than GONE, so the layout keeps its space.
        if (mCh2oStat.getDensityMgPerStereF() == 0) {
            // 不显示浓度值 显示 "正在检测" 的文字
            mTvExceedTips.setVisibility(View.INVISIBLE);
            mTvDensity.setText(R.string.ch2o_density_gathering);
        } else {
            mTvExceedTips.setVisibility(View.VISIBLE);
            mTvDensity.setText(mCh2oStat.getDensityMgPerStere());
        }
        refreshExceedAndStd();
    }

    /**
     * 刷新超标信息和使用标准的信息
     */
    private void refreshExceedAndStd() {
        // mStd picks the limit: 0 uses 0.08, 1 uses 0.05, and 2 uses the device's custom limit.
        // Any other value leaves both texts unchanged.
        final float density = mCh2oStat.getDensityMgPerStereF();
        switch (mCh2oStat.mStd) {
            case 0:
                refreshExceedView(density, 0.08F, mTvExceedTips);
                mTvStandard.setText(ThemeManager.getString(R.string.ch2o_circle_standard_cn));
                break;
            case 1:
                refreshExceedView(density, 0.05F, mTvExceedTips);
                mTvStandard.setText(ThemeManager.getString(R.string.ch2o_circle_standard_eu));
                break;
            case 2:
                refreshExceedView(density, mCh2oStat.getCusStdMgPerStereF(), mTvExceedTips);
                String format = ThemeManager.getString(R.string.ch2o_circle_standard_custom);
                mTvStandard.setText(String.format(Locale.getDefault(), format, mCh2oStat.getCusStdMgPerStere()));
                break;
            default:
                break;
        }
    }

    /**
     * 刷新超标的信息
     * @param density 检测的浓度值
     * @param maxStd  最大标准值
     * @param textView 待设置超标信息的TextView
     */
    private void refreshExceedView(float density, float maxStd, TextView textView) {
        // There are three cases. Below the limit shows not-exceeded, exactly equal shows the
        // exceeded string, and above it shows how far the density is over.
        if (density < maxStd) {  // 不超标
            textView.setText(ThemeManager.getString(R.string.ch2o_density_not_exceed));
        } else if (density == maxStd) { // 已经达标
            textView.setText(ThemeManager.getString(R.string.ch2o_density_exceeded));
        } else { // 超标
            refreshExceedTips(density, maxStd, textView);
        }
    }

    /**
     * 设置超标的描述信息
     */
    private void refreshExceedTips(float density, float stdMaxRatio, TextView textView) {
        // 超过国标2.0倍
        String format = ThemeManager.getString(R.string.ch2o_density_exceed_times);
        // 千分位
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(2);
        // The relative excess is (density − limit) / limit. For example, 0.12 against 0.08 gives
        // 0.04 / 0.08 = 0.5, which prints as "0.5". At most two fraction digits are kept, with
        // grouping in the default locale.
        String ratio = numberFormat.format((density - stdMaxRatio) / stdMaxRatio);
        textView.setText(String.format(Locale.getDefault(), format, ratio));
    }

    /**
     * 刷新电池电量
     */
    protected void refreshUiBattery() {
        if (mCh2oStat == null) {
            return;
        }
        // setMacbeeV2Power's boolean result decides whether the battery view is shown or hidden.
        if (mIvPowerSlash.setMacbeeV2Power(mCh2oStat.getBattery())) {
            mIvPowerSlash.setVisibility(View.VISIBLE);
        } else {
            mIvPowerSlash.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onKitEventReceived(int evt, int handle, int errId) {
        // Events 1–4 only re-read the status and redraw. Event 402 also rebuilds the history list
        // directly, whether or not the page is active.
        switch (evt) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            case 402:
                mCmdHandler.doCmdRefresh();
                refreshHistory();
                break;
            default:break;
        }
    }

    private void refreshHistory() {
        // mHisRecdParser and mHisRecdUI are set together in initDatas, so a non-null parser means
        // the UI source is there too.
        if (mHisRecdParser == null) {
            return;
        }
        mHisRecdList.clear();
        List<ClibMcbHisRecdItem> itemList = mHisRecdUI.getAllHisItems();
        // "#" never matches a formatted yyyy-MM-dd string, so the first valid item always gets a
        // title row. For items on days A, A and B, the list becomes title A, item, item, title B,
        // item.
        String last = "#";
        for (ClibMcbHisRecdItem item : itemList) {
            ClibMcbHisRecdItem checkItem = mHisRecdParser.checkHisItem(item);
            // Items that the parser rejects, or marks invalid, are dropped without affecting the
            // day grouping.
            if (checkItem == null || !checkItem.mValid){
                continue;
            }

            String time = SysUtils.Time.getFormatTime("yyyy-MM-dd", checkItem.mTimeStamp);
            if (!last.equals(time)) {
                mHisRecdList.add(buildHisRecdTitle(checkItem.mTimeStamp));
                last = time;
            }
            // 增加正常数据
            CurveScrollData data = new CurveScrollData();
            data.mAction = mHisRecdParser.parseHisItemDesc(checkItem);
            data.mTime = SysUtils.Time.getFormatTime("HH:mm", checkItem.mTimeStamp);
            data.mPointColor = mHisRecdParser.getBgColor(checkItem);
            mHisRecdList.add(data);
        }

        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    private CurveScrollData buildHisRecdTitle(int timeStamp) {
        CurveScrollData titleData = new CurveScrollData();
        // A negative timestamp marks an unsynced record, so fixed labels are used instead of a
        // formatted year and time.
        if (timeStamp < 0) { //未同步
            titleData.mAction = ThemeManager.getString(R.string.hsry_item_time);
            titleData.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
        } else {
            titleData.mAction = SysUtils.Time.getFormatTime("yyyy", timeStamp);
            titleData.setTimeDesc(timeStamp);
        }
        titleData.mPointColor = Color.WHITE;
        return titleData;
    }

    /**
     * doAction sends a refresh request to the device and reports the result in a toast. doRefresh
     * re-runs initDatas and redraws only when that succeeds and the page is active.
     */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int cmdAction, boolean isFirst, Object extra) {
            if (mCh2oDev != null) {
                if (mCh2oDev.refreshCh2o()) {
                    AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.ch2o_refresh_ok));
                } else {
                    AlertToast.showAlertCenter(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
                }
            }
        }

        @Override
        public void doRefresh() {
            if (initDatas() && isPageActive()) {
                refreshPageUi();
            }
        }
    };
    /**
     * The device set in initDatas. It stays null when the bound device is of another type.
     */
    private McbCh2oSlave mCh2oDev;
}
