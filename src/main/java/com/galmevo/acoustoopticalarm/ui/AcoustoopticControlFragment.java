/*
 * Shows and drives one acoustooptic alarm device found by mHandle: a center status area, two mode
 * buttons and a history list grouped by day. refreshPageUi redraws all three from the slave's mode
 * and isAlarm flag. Clicks go through mCommCmdHandler to sendCmd, which sends the device command
 * and redraws when the result is 0. Kit events for this handle are registered between
 * onCompatResume and onCompatPause, and some of them also lead back to a refresh. While mode 1
 * reports an alarm and the page is visible, a Handler loop replays a sound every SOUND_PLAY_SPACE
 * ms.
 */
package com.galmevo.acoustoopticalarm.ui;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.acoustoopticalarm.ui.light.AcoustoopticLightTabFragment;
import com.galmevo.acoustoopticalarm.ui.view.CircleBgView;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.history.data.ClibMcbHisRecdItem;
import com.galmevo.history.ui.BaseHisRecdFragment;
import com.galmevo.history.ui.CommHisRecdCtrlAdapter;
import com.galmevo.view.custom.curvescroll.CurveScrollData;
import com.galmevo.view.custom.curvescroll.CurveScrollView;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 声光警报器控制界面
 */
public class AcoustoopticControlFragment extends BaseHisRecdFragment<ClibMcbHisRecdItem> implements
        KitEventHandler {
    /** 控制模式 */
    private static final int KEY_CTRL_MODE = 1;
    /** 是否声音鸣笛 */
    private static final int KEY_CTRL_SOUND = 2;

    /**
     * These views are null until initView binds them, and the refresh methods write to them.
     */
    private CircleBgView mCbvCenterBg;
    private ImageView mIvCenterIcon;
    private TextView mTvCenterDesc;
    private CurveScrollView mCsvHistory;
    private LinearLayout mLlCtrlSoundContainer;
    private ImageView mIvCtrlSoundIcon;
    private TextView mTvCtrlSoundDesc;
    private LinearLayout mLlCtrlLightContainer;
    private ImageView mIvCtrlLightIcon;
    private TextView mTvCtrlLightDesc;

    /**
     * Only initDatas sets this. Status refreshes, sendCmd and the center click all return early
     * while it is null.
     */
    private AcoustoopticAlarmSlave mSlave;

    /** 历史记录相关 */
    private List<CurveScrollData> mHisRecdList = new ArrayList<>();
    /**
     * initView attaches this adapter to mCsvHistory once, and refreshHistory later pushes the
     * rebuilt mHisRecdList into it.
     */
    private CommHisRecdCtrlAdapter mHisRecdAdapter = new CommHisRecdCtrlAdapter();

    /** 界面是否被隐藏 */
    private boolean mIsPagePause = false;
    /** 是否开始播放警报声音 */
    private boolean mIsStartAlarmSound = false;

    /**
     * Delay in milliseconds before the first replay and between later replays.
     */
    private final int SOUND_PLAY_SPACE = 2000;

    private final Handler mSoundPlayHandler = new Handler();
    /**
     * Each run plays once and reschedules itself. The loop ends on the first run after
     * mIsStartAlarmSound is cleared or the page pauses, and stopAlarmSound also removes any run
     * still pending.
     */
    private Runnable mSoundPlayRunnable = new Runnable() {

        @Override
        public void run() {
            if (mIsStartAlarmSound && !mIsPagePause) {
                CommSoundHelper.getInstance().playSound(12);
                mSoundPlayHandler.postDelayed(this, SOUND_PLAY_SPACE);
            }
        }
    };

    @Override
    protected boolean initDatas() {
        // Looks up the slave for mHandle and, on success, takes the history UI and parser from it
        // for refreshHistory.
        AcoustoopticAlarmSlave slave = AcoustoopticAlarmSlave.getSlaveByHandle(mHandle);
        if (slave != null) {
            mSlave = slave;
            mHisRecdUI = mSlave.getHisRecdUiInterface();
            mHisRecdParser = mSlave.getHisRecdItemParser();
            return true;
        }
        // If the lookup fails, a slave found earlier still counts as success, so the page keeps
        // its last device. The method returns false only if no slave was ever found.
        return mSlave != null;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.atal_layout_page_control);
    }

    @Override
    protected void initField() {

    }

    @Override
    protected void initView() {
        mCbvCenterBg = (CircleBgView) findViewById(R.id.atal_ctrl_center_bg);
        mIvCenterIcon = (ImageView) findViewById(R.id.atal_ctrl_center_icon);
        mTvCenterDesc = (TextView) findViewById(R.id.atal_ctrl_center_desc);
        mCsvHistory = (CurveScrollView) findViewById(R.id.atal_ctrl_his);
        // The adapter is attached only here, and later history refreshes only change its data.
        mCsvHistory.setCurveScrollAdapter(mHisRecdAdapter);
        mLlCtrlSoundContainer = (LinearLayout) findViewById(R.id.atal_ctrl_mode_sound_container);
        mIvCtrlSoundIcon = (ImageView) findViewById(R.id.atal_ctrl_mode_sound_icon);
        mTvCtrlSoundDesc = (TextView) findViewById(R.id.atal_ctrl_mode_sound_desc);
        mLlCtrlLightContainer = (LinearLayout) findViewById(R.id.atal_ctrl_mode_light_container);
        mIvCtrlLightIcon = (ImageView) findViewById(R.id.atal_ctrl_mode_light_icon);
        mTvCtrlLightDesc = (TextView) findViewById(R.id.atal_ctrl_mode_light_desc);

        // All three views are routed to baseViewOnClickListerCallBack.
        setOnClickListener(findViewById(R.id.atal_ctrl_center_state_container)
                , mLlCtrlSoundContainer, mLlCtrlLightContainer);
    }

    @Override
    public void onCompatResume() {
        // Clearing this lets the sound Runnable run again once a later refresh calls
        // startAlarmSound.
        mIsPagePause = false;

        super.onCompatResume();
        // Subscribes this device's events in the id ranges 0 to 99 and 400 to 499.
        // onKitEventReceived acts only on 1 to 4 and 402.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 400, 499);
    }

    @Override
    public void onCompatPause() {
        // The flag is set and the loop is stopped before super runs, so nothing plays while the
        // page is hidden. After resume the sound comes back only when a refresh sees an alarm
        // again.
        mIsPagePause = true;

        stopAlarmSound();
        super.onCompatPause();
        // Removes the registrations made in onCompatResume.
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshPageUi() {
        // The center state is drawn first because, as a side effect, it starts or stops the alarm
        // loop.
        super.refreshPageUi();
        refreshCenterStat();
        refreshButton();
        refreshHistory();
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int selfId = v.getId();
        // The center area acts by the current mode. The sound and light buttons request modes 1
        // and 0.
        if (R.id.atal_ctrl_center_state_container == selfId) {
            onClickCenterImg();

        } else if (R.id.atal_ctrl_mode_sound_container == selfId) {
            onClickCtrlMode((byte) 1);

        } else if (R.id.atal_ctrl_mode_light_container == selfId) {
            onClickCtrlMode((byte) 0);

        }
    }

    @Override
    public void onKitEventReceived(int eventId, int handle, int errId) {
        UiUtils.Dev.logKitEvent(this, eventId, handle, errId);

        switch (eventId) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 are passed to mCommCmdHandler.doCmdRefresh, while 402 only
                // rebuilds the history list.
                mCommCmdHandler.doCmdRefresh();
                break;

            case 402:
                refreshHistory();
                break;

            default:
                break;
        }
    }

    /**
     * Joins clicks and refresh requests: doAction forwards a key and its parameter unchanged to
     * sendCmd.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int key, boolean isFirst, Object params) {
            sendCmd(key, params);
        }

        @Override
        public void doRefresh() {
            // Runs the slave lookup again first, so a device that appears after the page opened is
            // picked up. Nothing is drawn while the page is not active.
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * 发送命令帧
     *
     * @param key 需要发送的按键值
     * @param obj 附加数据
     */
    @SuppressWarnings("UnusedReturnValue")
    private boolean sendCmd(int key, Object obj) {
        // Returns false only when there is no slave. A nonzero device result still returns true
        // and leaves the UI as it was.
        if (mSlave == null) {
            return false;
        }

        switch (key) {
            case KEY_CTRL_SOUND:
                // For this key obj must be a Boolean, and for KEY_CTRL_MODE a Byte, as the click
                // handlers pass. Any other type, or null, throws at the unboxing cast.
                int soundRet = mSlave.ctrlAtpSound((Boolean) obj);
                if (soundRet == 0) {
                    // A zero result redraws at once, without waiting for a device event.
                    refreshPageUi();
                }
                Log.Activity.d("DEBUG soundRet = " + soundRet);
                break;

            case KEY_CTRL_MODE:
                int modeRet = mSlave.ctrlAtpMode((Byte) obj);
                if (modeRet == 0) {
                    refreshPageUi();
                }
                Log.Activity.d("DEBUG modeRet = " + modeRet);
                break;

            default:
                break;
        }

        return true;
    }

    /** 刷新中心状态 */
    private void refreshCenterStat() {
        if (mSlave == null) {
            return;
        }

        // Mode 0 shows the light view with status 2 and silences the loop. Mode 1 shows the sound
        // icon and starts the loop with status 1, but only while isAlarm is true. Any other mode
        // falls back to the idle sound view with the loop stopped.
        switch (mSlave.getMode()) {
            case 0:
                stopAlarmSound();

                mCbvCenterBg.setStatus(2);
                mIvCenterIcon.setImageResource(R.drawable.atal_ctrl_ic_mode_light);
                mTvCenterDesc.setText(getStringSafely(R.string.atal_ctrl_mode_light));
                break;

            case 1:
                mIvCenterIcon.setImageResource(R.drawable.atal_ctrl_ic_mode_sound);

                if (mSlave.isAlarm()) {
                    startAlarmSound();

                    mCbvCenterBg.setStatus(1);
                    mTvCenterDesc.setText(getStringSafely(R.string.atal_ctrl_mode_sound_alarm));
                } else {
                    stopAlarmSound();

                    mCbvCenterBg.setStatus(0);
                    mTvCenterDesc.setText(getStringSafely(R.string.atal_ctrl_mode_sound));
                }
                break;

            default:
                stopAlarmSound();

                mCbvCenterBg.setStatus(0);
                mIvCenterIcon.setImageResource(R.drawable.atal_ctrl_ic_mode_sound);
                mTvCenterDesc.setText(getStringSafely(R.string.atal_ctrl_mode_sound));
                break;
        }
    }

    /** 刷新控制按钮 */
    private void refreshButton() {
        if (mSlave == null) {
            return;
        }

        // The button of the current mode is disabled and marked selected, so only the other mode
        // can be requested. For any other mode value both buttons keep their previous state.
        int mode = mSlave.getMode();
        if (1 == mode) {
            mLlCtrlSoundContainer.setEnabled(false);
            mIvCtrlSoundIcon.setSelected(true);
            mTvCtrlSoundDesc.setSelected(true);

            mLlCtrlLightContainer.setEnabled(true);
            mIvCtrlLightIcon.setSelected(false);
            mTvCtrlLightDesc.setSelected(false);

        } else if (0 == mode) {
            mLlCtrlSoundContainer.setEnabled(true);
            mIvCtrlSoundIcon.setSelected(false);
            mTvCtrlSoundDesc.setSelected(false);

            mLlCtrlLightContainer.setEnabled(false);
            mIvCtrlLightIcon.setSelected(true);
            mTvCtrlLightDesc.setSelected(true);
        }
    }

    /**
     * 开始循环播放警报声音
     */
    private void startAlarmSound() {
        // This guard stops repeated refreshes during one alarm from restarting the timer. With
        // 2000 ms, the first sound plays 2000 ms after the alarm is first seen and then every 2000
        // ms.
        if (mIsStartAlarmSound) {
            return;
        }

        mIsStartAlarmSound = true;
        // Removing before posting leaves at most one run pending.
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
        mSoundPlayHandler.postDelayed(mSoundPlayRunnable, SOUND_PLAY_SPACE);
    }

    /** 停止循环播放警报声音 */
    private void stopAlarmSound() {
        // Stopping only clears the flag and removes pending runs, so calling it when nothing is
        // scheduled changes nothing else.
        this.mIsStartAlarmSound = false;
        mSoundPlayHandler.removeCallbacks(mSoundPlayRunnable);
    }

    private void onClickCenterImg() {
        if (mSlave == null) {
            return;
        }

        int mode = mSlave.getMode();
        if (1 == mode) {
            // In sound mode the center toggles the alarm by sending the opposite of isAlarm: true
            // when idle, false while alarming.
            mCommCmdHandler.onHappened(KEY_CTRL_SOUND, !mSlave.isAlarm());

        } else if (0 == mode) {
            // In light mode the center opens the light page for the same handle. Other modes
            // ignore the click.
            AcoustoopticLightTabFragment.showThisPage(getContext(), mHandle);
        }
    }

    private void onClickCtrlMode(byte modeIndex) {
        mCommCmdHandler.onHappened(KEY_CTRL_MODE, modeIndex);
    }

    private void refreshHistory() {
        // Both parts come from initDatas. Before a slave is found, the list stays as it was.
        if (mHisRecdParser == null || mHisRecdUI == null) {
            return;
        }
        mHisRecdList.clear();
        List<ClibMcbHisRecdItem> items = mHisRecdUI.getAllHisItems();
        // '#' differs from any yyyy-MM-dd string, so the first valid item starts a day group.
        String dateStr = "#";
        String itemDateStr;
        for (ClibMcbHisRecdItem hisItem : items) {
            ClibMcbHisRecdItem item = mHisRecdParser.checkHisItem(hisItem);
            // 调用SDK API 对历史数据进行有效性检查
            if (item == null || !item.mValid) {
                continue;
            }

            // 按天分条 校验有效信息 分条显示
            itemDateStr = SysUtils.Time.getFormatTime("yyyy-MM-dd", item.mTimeStamp);
            // Items are grouped in the order getAllHisItems returns them, and a title is added
            // each time the day changes. For example, days A, A, B, A give three titles.
            if (!dateStr.equals(itemDateStr)) {

                mHisRecdList.add(buildHisRecdTitle(item.mTimeStamp));
                dateStr = itemDateStr;
            }

            CurveScrollData data = new CurveScrollData();
            data.mAction = mHisRecdParser.parseHisItemDesc(item);
            data.mTime = SysUtils.Time.getFormatTime("HH:mm", item.mTimeStamp);
            data.mPointColor = mHisRecdParser.getBgColor(item);
            mHisRecdList.add(data);
        }

        mHisRecdAdapter.updateDatas(mHisRecdList);
    }

    /**
     * 构造历史记录 标题
     */
    private CurveScrollData buildHisRecdTitle(int timeStamp) {
        CurveScrollData data = new CurveScrollData();
        // A negative timestamp gets two fixed strings instead of a formatted year and time
        // description.
        if (timeStamp < 0) {
            data.mAction = getStringSafely(R.string.hsry_item_time);
            data.mTime = getStringSafely(R.string.hsry_item_unsync);

        } else {
            data.mAction = SysUtils.Time.getFormatTime("yyyy", timeStamp);
            data.setTimeDesc(timeStamp);
        }
        // Titles use -1 as the point colour, not a colour from the parser.
        data.mPointColor = -1;
        return data;
    }

}
