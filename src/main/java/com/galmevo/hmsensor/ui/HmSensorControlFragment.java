/*
 * Drives a sensor's control page: a circle animation with alarm texts, a pause button with a
 * countdown label, a battery indicator and a date-grouped history list. initDatas looks up the
 * device for mHandle. Kit events for that handle and its master go to onKitEventReceived, and
 * events 1 to 4 pass through mCommCmdHandler, whose doRefresh reloads the device and calls
 * refreshPageUi. refreshPageUi first works out the pause time and sound, then redraws each widget
 * from that state. Pause choices go to sendCmd, which calls the device and, if the call returns 0,
 * starts or stops the countdown and the looping alarm sound.
 */
package com.galmevo.hmsensor.ui;

import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.hmsensor.R;
import com.galmevo.hmsensor.dev.HmSensorSlave;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.circleflowview.CircleFlowView;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 感应器控制界面
 *
 */
public class HmSensorControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements KitEventHandler{
    /**
     * Stays null until initDatas finds a device, and most refresh methods return early while it is
     * null.
     */
    protected HmSensorSlave mHmSensorSlave;

    protected CircleFlowView mCfvAlarmAnim;
    protected TextView mTvCenterDesc;
    protected TextView mTvAlarmTitle;
    protected TextView mTvAlarmMsg1;
    protected TextView mTvAlarmMsg2;
    protected TextView mTvAlarmMsg3;
    protected TextView mTvAlarmPauseTime;
    protected SlashBatteryView mSbvBattery;
    protected ImageButton mIbCheck;
    protected CurveScrollView mCsvHistory;
    protected Bitmap mAnimBitmap;

    protected Handler mAlarmDemoHandler = new Handler();
    /**
     * True only during the demo window. It makes refreshUiCircleAlarm show alarm texts and the red
     * animation, and it blocks a second demo from starting.
     */
    protected boolean mIsAlarmDemo = false;

    /**
     * Demo length in milliseconds, used as the postDelayed delay in onClickAlarmDemo.
     */
    protected static final int DF_DEMO_SHOW_TIME = 2000;

    /**
     * Appended after the detected / not-detected strings in refreshUiCircleAlarm.
     */
    protected String mSensorName;

    /**
     * Built by showPauseTimeDialog on first use and reused on later clicks.
     */
    protected WheelDialogFragment mDialogFragment;
    /**
     * Pause choices in minutes, one wheel row each. The chosen value is multiplied by 60 before
     * sending, so index 2 gives 15 min, which is 900 s.
     */
    protected int[] mAlarmPauseTimes = {5, 10, 15, 30, 45, 60};
    /**
     * Seconds of pause left. It is set from the device in refreshRemainTimeAndSound or from a sent
     * pause, and lowered by one on each countdown tick. A positive value keeps the pause button
     * visible.
     */
    protected int mRemainTime = 0;
    /**
     * Holds at most one timer, because startCountDown cancels the old one before creating a new
     * one.
     */
    protected CountDownTimer mCountDownTimer;

    /**
     * Reused buffer that refreshHistory clears and refills on every call.
     */
    protected List<CurveScrollData> mHisRecdList = new ArrayList<>();
    protected CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    /**
     * Set in onCompatPause and cleared in onCompatResume. While it is set, the sound runnable
     * returns without playing or reposting.
     */
    protected boolean mIsPagePause = false;
    /**
     * True while the sound loop should run. It stops startAlarmSound from scheduling twice, and a
     * run already queued after stopAlarmSound sees it false and ends.
     */
    protected boolean mIsStartAlarmSound = false;
    // 报警声音播放间隔
    protected final int SOUND_PLAY_SPACE = 2000;
    protected final Handler mSoundPlayHandler = new Handler();
    /**
     * Plays one sound and reposts itself every SOUND_PLAY_SPACE ms. The first sound comes two
     * seconds after startAlarmSound, and the loop ends on the first run that finds the flag off or
     * the page paused.
     */
    protected Runnable mSoundPlayRunnable = new Runnable() {
        @Override
        public void run() {
            if (!mIsStartAlarmSound || mIsPagePause) {
                // 如果页面已经暂停或不该播放，则不播声音
                return;
            }

            // 报警
            CommSoundHelper.getInstance().playSound(12);
            mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
        }
    };

    /**
     * Command keys passed to mCommCmdHandler and dispatched by sendCmd.
     */
    protected static final int KEY_PAUSE = 1;
    protected static final int KEY_STOP = 2;

    @Override
    protected boolean initDatas() {
        // The cast assumes that the device registered under mHandle is an HmSensorSlave.
        HmSensorSlave sensorSlave = (HmSensorSlave) UiShareData.sApiFactory.getDev(mHandle);
        if (sensorSlave != null) {
            mHmSensorSlave = sensorSlave;
            mHisRecdUI = mHmSensorSlave.getHisRecdUiInterface();
            mHisRecdParser = mHmSensorSlave.getHisRecdItemParser();
            return true;
        }

        // A failed lookup keeps any slave found earlier, so this is false only when no device was
        // ever found.
        return mHmSensorSlave != null;
    }

    @Override
    protected void initField() {}

    @Override
    protected void setContent() {
        setContentView(R.layout.hmsr_fragment_control);
    }

    @Override
    protected void initView() {
        mCfvAlarmAnim = (CircleFlowView) findViewById(R.id.hmsr_ctrl_cfv);
        mTvCenterDesc = (TextView) findViewById(R.id.hmsr_ctrl_text_center);
        mTvAlarmTitle = (TextView) findViewById(R.id.hmsr_ctrl_alarm_title);
        mTvAlarmMsg1 = (TextView) findViewById(R.id.hmsr_ctrl_alarm_msg1);
        mTvAlarmMsg2 = (TextView) findViewById(R.id.hmsr_ctrl_alarm_msg2);
        mTvAlarmMsg3 = (TextView) findViewById(R.id.hmsr_ctrl_alarm_msg3);
        mTvAlarmPauseTime = (TextView) findViewById(R.id.hmsr_ctrl_alarm_pause_time);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.hmsr_ctrl_sbv);
        mIbCheck = (ImageButton) findViewById(R.id.hmsr_ctrl_check);
        mCsvHistory = (CurveScrollView) findViewById(R.id.hmsr_ctrl_csv);
        // The adapter is attached here while still empty, and refreshHistory later pushes rows
        // into it.
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);

        setOnClickListener(mCfvAlarmAnim, mIbCheck);
    }

    @Override
    public void onCompatResume() {
        // Cleared first so that sound started during the rest of the resume is not blocked.
        mIsPagePause = false;
        super.onCompatResume();
        // 注册事件
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHmSensorSlave.getMasterHandle(), 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        // Countdown and sound stop before the base pause, so nothing ticks or plays while hidden.
        // A single unRegisterEvent call drops all three registrations from resume.
        mIsPagePause = true;
        stopCountDown();
        stopAlarmSound();
        super.onCompatPause();

        // 注销事件
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAnimBitmap != null && !mAnimBitmap.isRecycled()) {
            mAnimBitmap.recycle();
            mAnimBitmap = null;
        }
        if (mCfvAlarmAnim != null) {
            // Releases the circle view's resources after the bitmap is recycled.
            mCfvAlarmAnim.recly();
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHmSensorSlave);

        // Must run before refreshUiAlarmPauseButton, which reads the mRemainTime set here.
        refreshRemainTimeAndSound();

        refreshUiCircleAlarm();
        refreshUiAlarmPauseButton();
        refreshUiBattery();
        refreshHistory();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
        super.baseViewOnClickListerCallBack(view);
        int id = view.getId();
        if (R.id.hmsr_ctrl_cfv == id) {
            onClickAlarmDemo();
        } else if (R.id.hmsr_ctrl_check == id) {
            onClickPause();
        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);
        // Events 1–4 go through the command handler instead of redrawing directly, and its
        // doRefresh reloads the device before drawing. Event 402 reloads only the history list.
        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // 先让命令处理类解析消息
                mCommCmdHandler.doCmdRefresh();
                break;
            case 402:
                // 记录上传事件
                refreshHistory();
                break;
        }
    }

    protected void onClickAlarmDemo() {
        // The demo starts only when the device is not alarming and no demo is running, so taps
        // inside the demo window are ignored.
        if (mHmSensorSlave != null
                && !mHmSensorSlave.getAlarmState()
                && !mIsAlarmDemo) {
            mIsAlarmDemo = true;
            refreshUiCircleAlarm();

            AlertToast.showShortAlertCenter(this, getStringSafely(R.string.hmsr_ctrl_demo_desc));
            CommSoundHelper.getInstance().playSound(12);

            // After DF_DEMO_SHOW_TIME the flag is cleared even if the page has gone. The second
            // sound and the redraw back to normal happen only while the page is active.
            mAlarmDemoHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsAlarmDemo = false;
                    if (isPageActive()) {
                        CommSoundHelper.getInstance().playSound(12);
                        refreshUiCircleAlarm();
                    }
                }
            }, DF_DEMO_SHOW_TIME);
        }
    }

    protected void onClickPause() {
        if (mHmSensorSlave == null) {
            return;
        }
        // When paused, sending 0 cancels the pause. When not paused, the user picks a duration
        // from the dialog.
        if (mHmSensorSlave.getAlarmPauseState()) {
            // 暂停中 -> 取消暂停
            mCommCmdHandler.onHappened(KEY_PAUSE, 0); //暂停设置为0即取消暂停
        } else {
            // 未暂停 -> 暂停 -> 如果未报警，则不会有该按钮
            showPauseTimeDialog();
        }
    }

    /**
     * 命令发送接口
     */
    protected CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean isFirst, Object value) {
            sendCmd(key, value);
        }

        @Override
        public void doRefresh() {
            // 命令处理完毕，刷新界面
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * 发送命令
     */
    protected boolean sendCmd(int key, Object value) {
        // Keys other than KEY_PAUSE and KEY_STOP are ignored, and true is returned whatever the
        // device replied.
        switch (key) {
            case KEY_PAUSE:
                onAlarmPauseCmd((int) value);
                break;
            case KEY_STOP:
                onAlarmStopCmd();
                break;
        }
        return true;
    }

    /** 发送暂停命令 */
    protected void onAlarmPauseCmd(int pauseTime) {
        // Local state changes only when setPauseTime returns 0. The value is in seconds, such as
        // 600 for ten minutes, and 0 or less is handled as a cancel.
        if (mHmSensorSlave.setPauseTime(pauseTime) == 0) {
            mRemainTime = pauseTime;
            if (mRemainTime <= 0) {
                // 暂停时间为0，则认为是取消暂停
                AlertToast.showShortAlertCenter(this, getStringSafely(R.string.hmsr_ctrl_alarm_pause_cancel));

                stopCountDown();
                if (mHmSensorSlave.getAlarmState()) {
                    // 如果现在在报警，则启动声音
                    startAlarmSound();
                }
            } else {
                startCountDown();
                stopAlarmSound();
            }

            // Hides the label at once. Each countdown tick lowers mRemainTime before showing it,
            // so 600 first appears as 09:59.
            refreshUiAlarmPauseTime(0);
            refreshUiAlarmPauseButton();
        }
    }

    /** 发送停止命令 */
    protected void onAlarmStopCmd() {
        // Local state changes only when setAlarmStop returns 0. The sound then stops, and the
        // circle, label and button are redrawn from device state.
        if (mHmSensorSlave.setAlarmStop() == 0) {
            stopAlarmSound();
            refreshUiCircleAlarm();
            refreshUiAlarmPauseTime(0);
            refreshUiAlarmPauseButton();
        }
    }

    /**
     * 解析历史记录时，需要有个时间分割的标题
     */
    protected void refreshHistory() {
        // mHisRecdUI is set together with the parser in initDatas, so checking the parser is
        // enough.
        if (mHisRecdParser == null) {
            return;
        }

        mHisRecdList.clear();

        // "#" never equals a formatted date, so the first valid item always gets a title row.
        String preDateStr = "#";
        List<ClibMcbHisRecdItem> list = mHisRecdUI.getAllHisItems();
        for (ClibMcbHisRecdItem item : list) {
            // Items that the parser returns as null or marks invalid are skipped and add no title.
            item = mHisRecdParser.checkHisItem(item);
            if (item == null || !item.mValid)
                continue;

            String dateStr = SysUtils.Time.getFormatTime("yyyy-MM-dd", item.mTimeStamp);
            // A title row goes in whenever the day differs from the previous kept item. Two items
            // on one day and one on the next give: title, row, row, title, row.
            if (!preDateStr.equals(dateStr)) {
                preDateStr = dateStr;
                mHisRecdList.add(buildHisRecdTitle(item.mTimeStamp));
            }
            CurveScrollData data = new CurveScrollData();
            data.mAction = mHisRecdParser.parseHisItemDesc(item);
            data.mTime = SysUtils.Time.getFormatTime("HH:mm", item.mTimeStamp);
            data.mPointColor = mHisRecdParser.getBgColor(item);
            mHisRecdList.add(data);
        }
        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    protected CurveScrollData buildHisRecdTitle(int timeStamp) {
        CurveScrollData data = new CurveScrollData();
        // Negative timestamps get two fixed strings instead of a year and a time description.
        if (timeStamp < 0) {
            data.mAction = getStringSafely(R.string.hsry_item_time);
            data.mTime = getStringSafely(R.string.hsry_item_unsync);
        } else {
            data.mAction = SysUtils.Time.getFormatTime("yyyy", timeStamp);
            data.setTimeDesc(timeStamp);
        }
        // -1 is the point colour given to every title row, set apart from the parser colours used
        // for item rows.
        data.mPointColor = -1;
        return data;
    }

    /**
     * 刷新暂停剩余时间及报警声音
     */
    protected void refreshRemainTimeAndSound() {
        if (mHmSensorSlave == null) {
            return;
        }

        // 处理暂停与非暂停的状态
        mRemainTime = mHmSensorSlave.getAlarmPauseState()
                ? mHmSensorSlave.getAlarmStartTimeStamp() - SysUtils.Time.getUtcTime()
                : 0;
        // A positive time silences the alarm and restarts the countdown. startCountDown replaces
        // any running timer, so repeated refreshes do not stack timers.
        if (mRemainTime > 0) {
            startCountDown();
            stopAlarmSound();
        } else {
            stopCountDown();
            // 未暂停
            if (mHmSensorSlave.getAlarmState()) {
                // 开始报警
                startAlarmSound();
            } else {
                stopAlarmSound();
            }
        }
    }

    protected void refreshUiCircleAlarm() {
        if (mHmSensorSlave == null) {
            return;
        }
        boolean alarmState = mHmSensorSlave.getAlarmState();
        // The demo and a real alarm show the same texts, and either one turns the animation red.
        boolean showRedAnim = mIsAlarmDemo || alarmState;
        String alarmTitle = null;
        String alarmMsg = null;
        if (mIsAlarmDemo) {
            alarmTitle = getStringSafely(R.string.hmsr_ctrl_alarm);
            alarmMsg = getStringSafely(R.string.hmsr_ctrl_detected) + mSensorName;
        } else if (alarmState) {
            // 报警
            alarmTitle = getStringSafely(R.string.hmsr_ctrl_alarm);
            alarmMsg = getStringSafely(R.string.hmsr_ctrl_detected) + mSensorName;
        } else {
            alarmTitle = getStringSafely(R.string.hmsr_ctrl_guarded);
            alarmMsg = getStringSafely(R.string.hmsr_ctrl_detect_not) + mSensorName;
        }
        mTvAlarmTitle.setText(alarmTitle);
        mTvAlarmMsg1.setText(alarmMsg);
        // The view is changed only when its status differs, which avoids resetting it on every
        // refresh.
        if (showRedAnim != mCfvAlarmAnim.getStatus()) {
            mCfvAlarmAnim.setStatus(showRedAnim);
            mCfvAlarmAnim.setFlowStatus(showRedAnim);
        }
    }

    protected void refreshUiAlarmPauseTime(int remainSecond) {
        if (remainSecond > 0) {
            // Formats as mm:ss, so 605 gives 10:05 and 65 gives 01:05. Minutes have no cap, so
            // 6000 gives 100:00.
            final int min = remainSecond / 60;
            final int second = remainSecond % 60;
            StringBuilder builder = new StringBuilder();
            if (min < 10) {
                builder.append("0");
            }
            builder.append(min).append(":");
            if (second < 10) {
                builder.append("0");
            }
            builder.append(second);
            mTvAlarmPauseTime.setVisibility(View.VISIBLE);
            mTvAlarmPauseTime.setText(builder.toString());
        } else {
            // INVISIBLE keeps the label's layout space, unlike the GONE used for the button below.
            mTvAlarmPauseTime.setVisibility(View.INVISIBLE);
        }
    }

    protected void refreshUiAlarmPauseButton() {
        if (mHmSensorSlave == null) {
            return;
        }

        // 暂停按钮的刷新逻辑为：
        // - 不在报警中 && 也没有在暂停时隐藏
        // - 没在暂停 ? 显示暂停 : 显示取消暂停
        if (mRemainTime > 0 || mHmSensorSlave.getAlarmState()) {
            mIbCheck.setVisibility(View.VISIBLE);
            if (mHmSensorSlave.getAlarmPauseState()) {
                mIbCheck.setImageResource(R.drawable.hmsr_ctrl_ic_alarm_pause_cancel);
            } else {
                mIbCheck.setImageResource(R.drawable.hmsr_ctrl_ic_alarm_pause);
            }
        } else {
            mIbCheck.setVisibility(View.GONE);
        }
    }

    protected void refreshUiBattery() {
        if (mHmSensorSlave == null) {
            return;
        }

        // The view returns whether it accepted the value. When it does not, the indicator is
        // hidden but keeps its space.
        if (mSbvBattery.setMacbeeV2Power(mHmSensorSlave.getBatteryValue())) {
            mSbvBattery.setVisibility(View.VISIBLE);
        } else {
            mSbvBattery.setVisibility(View.INVISIBLE);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                报警声音                               //
    ///////////////////////////////////////////////////////////////////////////
    protected void startAlarmSound() {
        if (mIsStartAlarmSound) {
            // 已经播放则不重复播放
            return;
        }
        mIsStartAlarmSound = true;
        // Removing first ensures that at most one run is pending.
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    protected void stopAlarmSound() {
        mIsStartAlarmSound = false;
        // A run already in progress sees the flag cleared and does not repost.
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                暂停倒计时                              //
    ///////////////////////////////////////////////////////////////////////////
    protected void startCountDown() {
        stopCountDown();
        // mRemainTime is in seconds, so it is multiplied by 1000 for milliseconds, with a tick
        // every second.
        mCountDownTimer = new CountDownTimer(mRemainTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.Activity.d("DEBUG millisUntilFinished = " + millisUntilFinished);
                refreshUiAlarmPauseTime(--mRemainTime);
            }

            @Override
            public void onFinish() {
                // Re-derives everything from the device at the end, so the sound restarts if the
                // device is still alarming.
                refreshUiAlarmPauseTime(0);
                refreshRemainTimeAndSound();
                refreshUiCircleAlarm();
                refreshUiAlarmPauseButton();
            }
        };
        mCountDownTimer.start();
    }

    protected void stopCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    //                                暂停时长对话框                           //
    ///////////////////////////////////////////////////////////////////////////
    protected void showPauseTimeDialog() {
        if (mDialogFragment == null) {
            // The wheel opens on index 2 (15 minutes), and the header text is built from that same
            // value.
            int valueIndex = 2;
            // The same wheel number, 2, is passed to getSelectedIndex when the choice is read.
            WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
            item.currentIndex(valueIndex);
            item.label(getStringSafely(R.string.fmwk_timeformat_min));
            for (int i = 0; i < mAlarmPauseTimes.length; i++) {
                item.addDataSource(String.valueOf(mAlarmPauseTimes[i]));
            }

            mDialogFragment = DialogFactory.buildWheelDialog(getStringSafely(R.string.hmsr_ctrl_alarm_pause_dialog_title),
                    mAlarmPauseTimes[valueIndex] + getStringSafely(R.string.hmsr_ctrl_alarm_pause_dialog_desc));
            mDialogFragment.addItems(item);
            mDialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
                @Override
                public void onScrolling(int wheelIndex, String desc, String passedVal) {
                }

                @Override
                public void onScrollFinish(int wheelIndex, String desc, int dataIndex) {
                    // The header is updated with the chosen value only when scrolling stops.
                    mDialogFragment.setWheelTopDesc(desc + getStringSafely(R.string.hmsr_ctrl_alarm_pause_dialog_desc));
                }
            });
            mDialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
            mDialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = mDialogFragment.getSelectedIndex(2);
                    // An index outside the array sends nothing. A valid one is sent in seconds, so
                    // 30 minutes becomes 1800.
                    if (index >= 0 && index < mAlarmPauseTimes.length) {
                        mCommCmdHandler.onHappened(KEY_PAUSE, mAlarmPauseTimes[index] * 60);
                    }
                }
            });
        }
        mDialogFragment.show(this);
    }
}
