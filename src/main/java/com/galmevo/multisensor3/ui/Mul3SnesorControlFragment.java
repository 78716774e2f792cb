/*
 * Shows the live state and history of a three-in-one gas, smoke and CO sensor device. The page has
 * a status circle with alarm and fault text, a bubble animation, a mute button, a repeating alarm
 * sound and a curve-scroll history timeline. initDatas binds the device and caches its sensor
 * info, history source and parser, and refreshPageUi redraws everything from those cached values.
 * Kit events in the ranges 0–99 and 400–499 are only received between resume and pause, and they
 * trigger refreshes. The alarm sound repeats through a Handler every two seconds while the cached
 * isBibi flag is set and the page isn't paused.
 */
package com.galmevo.multisensor3.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.history.data.ClibTmGHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.multisensor3.R;
import com.galmevo.multisensor3.data.Clib3In1Sensor;
import com.galmevo.multisensor3.dev.IMulSensor3Ctrl;
import com.galmevo.multisensor3.dev.Mcb3In1SensorSlave;
import com.galmevo.view.custom.circleflowview.CircleFlowView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 联动传感器控制页面
 *
 */
public class Mul3SnesorControlFragment extends BaseHisRecdFragment<ClibTmGHisRecdItem>
        implements KitEventHandler {

    /** 联动传感器显示圈 */
    private CircleFlowView mCircleFlowView;
    /** 故障标志 */
    private ImageView mIvErrorFlag;
    /** 报警背景气泡动画 */
    private Bitmap mAnimBitmap;
    /** 设备收发数据接口（联动传感器） */
    private IMulSensor3Ctrl mSensor3Ctrl;
    /** 联动传感器联动信息 */
    private Clib3In1Sensor mSensorInfo;

    /** “报警文本” */
    private TextView mTvAlarmTitle;
    /** 联动传感器报警文本信息*/
    private TextView mTvAlarmMsg1;
    private TextView mTvAlarmMsg2;
    private TextView mTvAlarmMsg3;

    // 波浪历史控件
    private CurveScrollView mCurveScroll;
    /**
     * Rebuilt on each refreshHistory call, with a date title row placed before each day's records,
     * and then handed to mHisRecdAdapter.
     */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();


    /** “声音暂停”按钮 */
    private ImageButton mIbPasueAlarm;
    /** 页面是否暂停 */
    private boolean isPagePause = false;
    /** 是否正在响铃 */
    private boolean isStartAlarmSound = false;
    /** 每隔2秒播放一次报警音*/
    protected final int SOUND_PLAY_SPACE = 2000;
    protected final Handler mSoundPlayHandler = new Handler();
    /**
     * Both flags are checked again on every tick, so the loop ends at its next tick once sound is
     * stopped or the page pauses. It reposts itself only while both still allow playing.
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



    /**
     * 静音按钮指令请求处理
     */
    protected CommCmdHandler mCmdHandler = new CommCmdHandler() {
        // Acts only when stopAlarm returns true; the action, isFirst and data arguments are not
        // read. The cached isBibi flag is flipped before redrawing, so the mute button and the
        // sound follow it at once.
        @Override
        public void doAction(int action, boolean isFirst, Object data) {
            if (mSensor3Ctrl != null && mSensor3Ctrl.stopAlarm()) {
                mSensorInfo.isBibi = !mSensorInfo.isBibi;
                refreshPageUi();
            }
        }

        @Override
        public void doRefresh() {
            // Rebinds the device before drawing, and redraws only when sensor info exists and the
            // page is active.
            if (initDatas() && isPageActive()) {
                refreshPageUi();
            }
        }
    };

    @Override
    protected boolean initDatas() {
        BaseDev baseDev = getBaseDev();
        // The device must implement IMulSensor3Ctrl. It is then cast to Mcb3In1SensorSlave, so it
        // must also be that class or the cast throws.
        if (!(baseDev instanceof IMulSensor3Ctrl)) {
            return false;
        }
        Mcb3In1SensorSlave sensorSlave = (Mcb3In1SensorSlave) baseDev;
        mSensor3Ctrl = sensorSlave;
        Clib3In1Sensor sensor = mSensor3Ctrl.getSensorInfo();
        // If the device returns no sensor info, the previously cached info is kept. The method
        // returns false only when no info has ever been obtained.
        mSensorInfo = sensor == null ? mSensorInfo : sensor;
        // refreshHistory reads from this history source and parser.
        mHisRecdUI = sensorSlave.getHisRecdUiInterface();
        mHisRecdParser = sensorSlave.getHisRecdItemParser();
        return mSensorInfo != null;
    }

    @Override
    protected void initField() {
    }

    @Override
    public void onCompatResume() {
        // Clearing the pause flag lets the sound runnable play again once a refresh restarts it.
        isPagePause = false;
        super.onCompatResume();
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        // The sound is stopped before the base pause runs, and all event registrations are
        // dropped, so no refresh arrives while paused.
        isPagePause = true;
        stopAlarmSound();
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAnimBitmap != null) {
            mAnimBitmap.recycle();
            mAnimBitmap = null;
        }
        // Releases the circle view's resources when the page is destroyed.
        if (mCircleFlowView != null) {
            mCircleFlowView.recly();
        }
    }

    private void startAlarmSound() {
        // Calling this again while the sound is on does nothing. The first sound plays after a
        // two-second delay, not at once. Removing pending callbacks first ensures only one loop is
        // queued.
        if (isStartAlarmSound) {
            return;
        }
        isStartAlarmSound = true;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    private void stopAlarmSound() {
        // Clearing the flag also stops a tick that has already started from reposting itself.
        isStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.mul3_control_fragment);
    }

    @Override
    protected void initView() {
        mCircleFlowView = (CircleFlowView) findViewById(R.id.mul3_ctrl_cfv);
        mIvErrorFlag = (ImageView) findViewById(R.id.mul3_iv_error);
        mTvAlarmTitle = (TextView) findViewById(R.id.mul3_tv_ws_alarm_title);
        mTvAlarmMsg1 = (TextView) findViewById(R.id.mul3_tv_ws_alarm_msg);
        mTvAlarmMsg2 = (TextView) findViewById(R.id.mul3_tv_ws_alarm_msg1);
        mTvAlarmMsg3 = (TextView) findViewById(R.id.mul3_tv_ws_alarm_msg2);
        mCurveScroll = (CurveScrollView) findViewById(R.id.mul3_csv_his);
        mIbPasueAlarm = (ImageButton) findViewById(R.id.mul3_btn_mute);
        mIbPasueAlarm.setTag(R.id.bsvw_id_intercept_permission, PermissionLevel.ADMIN);
        setOnClickListener(mIbPasueAlarm);

        initFlowView();

        mCurveScroll.setCurveScrollAdapter(mHisRecdAdapter);
    }

    /**
     * 初始化动态气泡背景
     */
    private void initFlowView() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mul3_alarm_anim_pic);
        mCircleFlowView.initFlowView(bitmap, 2);
        mCircleFlowView.initGasInnerImg(R.drawable.mul3_alarm_anim_bg);
        int[][] innerColors = {{0xfffe0970, 0xffff5667},{0xffa957f6,0xffdb31fa}};
        mCircleFlowView.setInnerColors(innerColors);
        int[][] outerColors = {{0xfffffe01,0xfff2fc43,0xffe3fa88},{0xffc3f89d, 0xffceea88, 0xfffdab2a}};
        mCircleFlowView.setOuterColors(outerColors);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        final int id = v.getId();
        if (id == R.id.mul3_btn_mute) {
            // A tap on the mute button runs the command handler with the device handle. doAction
            // then asks the device to stop the alarm.
            mCmdHandler.onHappened(mHandle, null);
        }
    }

    @Override
    public void refreshPageUi() {
        // The mute button and the sound are refreshed one after the other and both read the same
        // isBibi flag, so the button is visible exactly while the sound loop runs.
        super.refreshPageUi();
        refreshUiCircleAlarm();
        refreshMuteButton();
        refreshAlarmSound();
        refreshHistory();
        checkDevOffline();
    }

    /**
     * 刷新圆形报警状态
     */
    protected void refreshUiCircleAlarm() {
        if(mSensorInfo == null){
            return;
        }
        // The bubble animation runs only while the sensor is alarming and has no fault.
        boolean needAnimation = false;//是否需要动画效果

        if (mSensorInfo.isAlarm() && !mSensorInfo.isFault()) {
            needAnimation = true;
        }

        String titleName = "";
        String msgFirst = "";
        String msgSecond = "";
        String msgThird = "";
        // Alarm text fills one line per detecting sensor. A fault then replaces the title and only
        // the lines of faulty sensors. For example, a gas detection plus a smoke-detector fault
        // shows the fault title, the gas detection line and the smoke fault line.
        if (mSensorInfo.isAlarm()) {
            titleName = ThemeManager.getString(R.string.aicm_com_alarm_name);
            if (mSensorInfo.mDetectGas) {
                msgFirst = ThemeManager.getString(R.string.mul3_panel_detect_gas);
            }
            if (mSensorInfo.mDetectSmoke) {
                msgSecond = ThemeManager.getString(R.string.mul3_panel_detect_smoke);
            }
            if (mSensorInfo.mDetectCo) {
                msgThird = ThemeManager.getString(R.string.mul3_panel_detect_co);
            }
        }
        if (mSensorInfo.isFault()) {
            titleName = ThemeManager.getString(R.string.mul3_panel_detect_fault);
            mIvErrorFlag.setVisibility(View.VISIBLE);

            if (mSensorInfo.mGasDetectorFault) {
                msgFirst = ThemeManager.getString(R.string.mul3_his_fault_on_gas);
            }
            if (mSensorInfo.mSmokeDetectorFault) {
                msgSecond = ThemeManager.getString(R.string.mul3_his_fault_on_smoke);
            }
            if (mSensorInfo.mCoDetectorFault) {
                msgThird = ThemeManager.getString(R.string.mul3_his_fault_on_co);
            }
        }else {
            mIvErrorFlag.setVisibility(View.GONE);
        }

        // With no alarm and no fault, the page shows the safe title and a single "none detected"
        // line, and the other two lines are cleared.
        if (!mSensorInfo.isAlarm() && !mSensorInfo.isFault()) {
            titleName = ThemeManager.getString(R.string.mul3_safe);
            msgFirst = ThemeManager.getString(R.string.mul3_panel_detect_none);
            msgSecond = "";
            msgThird = "";
        }
        mTvAlarmTitle.setText(titleName);
        // Any message line left empty is hidden rather than shown blank.
        if (!TextUtils.isEmpty(msgFirst)) {
            mTvAlarmMsg1.setText(msgFirst);
            mTvAlarmMsg1.setVisibility(View.VISIBLE);
        } else {
            mTvAlarmMsg1.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(msgSecond)) {
            mTvAlarmMsg2.setText(msgSecond);
            mTvAlarmMsg2.setVisibility(View.VISIBLE);
        } else {
            mTvAlarmMsg2.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(msgThird)) {
            mTvAlarmMsg3.setText(msgThird);
            mTvAlarmMsg3.setVisibility(View.VISIBLE);
        } else {
            mTvAlarmMsg3.setVisibility(View.GONE);
        }
        // When the view's status differs, both the status and the flow status are set. The second
        // check covers a status that already matches while the flow status still differs.
        if (needAnimation != mCircleFlowView.getStatus()) {
            mCircleFlowView.setStatus(needAnimation);
            mCircleFlowView.setFlowStatus(needAnimation);
        }
        if (needAnimation != mCircleFlowView.getFlowStatus()) {
            mCircleFlowView.setFlowStatus(needAnimation);
        }
    }

    private void refreshMuteButton() {
        // The mute button is only shown while the device reports it is ringing.
        boolean isBellPlaying = mSensorInfo != null && mSensorInfo.isBibi;
        mIbPasueAlarm.setVisibility(isBellPlaying ? View.VISIBLE : View.GONE);
    }

    /**
     * <p>Description: 更新报警声音</p>
     */
    private void refreshAlarmSound() {
        if (mSensorInfo != null && mSensorInfo.isBibi) {
            startAlarmSound();
        } else {
            stopAlarmSound();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        // Events 1 to 4 only request a command refresh. Event 402 also rebuilds the history list
        // directly here.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            case 402:
                mCmdHandler.doCmdRefresh();
                //更新历史信息
                refreshHistory();
                break;
            default:
                break;
        }
    }

    private void refreshHistory() {
        // No parser means no device has been bound yet, so the list is left as it is.
        if (mHisRecdParser == null) {
            return;
        }
        mHisRecdList.clear();
        List<ClibTmGHisRecdItem> allItems = mHisRecdUI.getAllHisItems();
        // "#" never equals a formatted date, so the first valid item always gets a title row. For
        // example, two records on one day and one record on the next day give five rows: title,
        // record, record, title, record.
        String lastDateStr = "#";
        for (ClibTmGHisRecdItem item : allItems) {
            // The parser may replace or reject an item. Null or invalid items are skipped and add
            // no title row.
            item = mHisRecdParser.checkHisItem(item);
            if (item == null || !item.mValid) {
                continue;
            }
            String currDateStr = SysUtils.Time.getFormatTime("yyyy-MM-dd", item.mTimeStamp);
            if (!lastDateStr.equals(currDateStr)) {
                lastDateStr = currDateStr;
                mHisRecdList.add(buildHisRecdTitle(item.mTimeStamp));
            }
            CurveScrollData scrollData = new CurveScrollData();
            scrollData.mAction = mHisRecdParser.parseHisItemDesc(item);
            scrollData.mTime = SysUtils.Time.getFormatTime("HH:mm", item.mTimeStamp);
            // The point colour of each row comes from the parser's per-type background colour.
            scrollData.mPointColor = mHisRecdParser.getBgColor(item);
            mHisRecdList.add(scrollData);
        }
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    private CurveScrollData buildHisRecdTitle(int timeStamp) {
        CurveScrollData titleData = new CurveScrollData();
        // A negative timestamp gets the "time not synchronised" title. Otherwise the title shows
        // the year and a date description from setTimeDesc. Title points are always white.
        if (timeStamp < 0) {
            titleData.mAction = ThemeManager.getString(R.string.hsry_item_time);
            titleData.mTime = ThemeManager.getString(R.string.hsry_item_unsync);
        } else {
            titleData.mAction = SysUtils.Time.getFormatTime("yyyy", timeStamp);
            titleData.setTimeDesc(timeStamp);
        }
        titleData.mPointColor = Color.WHITE;
        return titleData;
    }

}
