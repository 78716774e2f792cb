/*
 * Drives the control screen of a heat valve device: it copies the device's temperatures into a
 * local record and shows room temperature, battery, child lock, window function, mode and a set
 * point on both a wheel and a panel. Temperatures are held in tenths of a degree and mapped to
 * indices 0 to 52, covering 4.5 to 30.5 in 0.5 steps, with the two ends labelled close and open.
 * Set-point and mode changes are queued on a CommCmdHandler, whose doAction calls ctrlTemp or
 * ctrlHeatValve and whose doRefresh re-reads the device through refreshPageUi(true). In auto mode
 * a list of period rows opens a heat/economy dialog or the period page; in manual mode the wheel
 * and the power and timer controls show. The mode-toggle broadcast and kit events are only
 * received between resume and pause.
 */
package com.galmevo.heatvalve.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.CommSoundHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.heatvalve.ui.data.TempPeriodData;
import com.galmevo.heatvalve.ui.view.HeatValveShowPanel;
import com.galmevo.view.custom.CustomWheelView;
import com.galmevo.view.custom.SlashBatteryView;
import com.galmevo.view.custom.SquareImageView;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.StripDialogFragment;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.BaseRecyclerAdapter;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerHelper;
import com.galmevo.wukit.tools.helper.shortcut.ShortcutPowerImpl;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 温控阀控制界面
 */
public class McbHeatValveControlFragment extends BaseFragment implements KitEventHandler, IItemClickListener<BaseHolderData>, ShortcutPowerHelper.ShortcutPowerUiCallBack {
    /**
     * Broadcast action shared by clickChangeMode, which sends it, and mModeReceiver, which acts on
     * it.
     */
    private final static String ACTION_MODE = "heatvalve.intent.action.MODE";
    // 命令相关
    private static final int CMD_SET_TEMP = 1;
    /**
     * Command ids passed to mCmdHandler.onHappened and switched on as eventid in doAction.
     */
    private static final int CMD_SET_MODE = 2;
    // room temp
    private TextView mTxtRoomTemp;
    private TextView mTxtDevMode;

    // 左上角区域
    private LinearLayout mLlTimerRemain;
    private ImageView mImgVRemainTimer;
    private TextView mTxtTimerRemain;
    private ImageView mImgVChildLock;
    private ImageView mImgVWindowFun;
    private SlashBatteryView mSbvBattery;

    // 设置温度区
    private TextView mTxtSetTemp;
    private HeatValveShowPanel mMspPanel;

    // label
    private String[] mTempDesc;
    /**
     * Number of set-point steps and wheel labels; stays 0 until initField fills it, so initView
     * must run after initField.
     */
    private int mTempSize = 0;

    // 左边区域
    private LinearLayout mLlPower;
    private SquareImageView mSivCircle;
    private ImageView mImgVPower;

    // 周期温度区域
    private RecyclerView mRcvTempPeriod;
    private CustomWheelView mCwvSetTemp;
    private LinearLayout mLlControl;
    private LinearLayout mLlTimer;
    private ImageView mImgVTimer;
    private String[] mPeriodTitles = null;

    private ShortcutPowerHelper mShortcutPowerHelper = null;
    private ShortcutPowerImpl mShortcutPowerImpl = null;


    /**
     * Working copy of the manual, heating and economy temperatures in tenths of a degree. The
     * wheel, the power button and the dialog edit it. initDatas replaces it with a fresh copy from
     * the device on each successful call.
     */
    private ClibHeatValveTemp mHeatValveTemp;
    private RotateAnimation mRotateAnimation;

    private McbHeatValveSlave mHeatValveSlave = null;

    private BaseRecyclerAdapter mAdapter;

    private CommCmdHandler mCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int eventid, boolean isFirst, Object value) {
            switch (eventid) {
                case CMD_SET_TEMP:
                    // Sends whichever mHeatValveTemp the field holds when the command runs, with
                    // all three temperatures; the queued value argument is not read for this
                    // command.
                    int tmpRet = mHeatValveSlave.ctrlTemp(mHeatValveTemp);
                    Log.Tools.d("control heat valve temp : " + tmpRet + ",temp : " + mHeatValveTemp);
                    break;
                case CMD_SET_MODE:
                    // The mode arrives as the boxed byte queued by mModeReceiver, so the cast to
                    // Byte matches what onHappened was given.
                    int modeRet = mHeatValveSlave.ctrlHeatValve(130, (Byte) value);
                    Log.Tools.d("control heat valve mode : " + modeRet + ",mode : " + value);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void doRefresh() {
            // Passing true goes through the overload below, which re-reads the device via
            // initDatas before redrawing.
            refreshPageUi(true);
        }
    };

    /**
     * Toggles the mode from outside this fragment. The broadcast only takes effect while the
     * fragment is resumed, because the receiver is registered only then.
     */
    public static void clickChangeMode(Context context) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MODE);
        context.sendBroadcast(intent);
    }

    private boolean mRegisterFlag = false;
    private BroadcastReceiver mModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any other action, since the receiver is only meant for
            // ACTION_MODE.
            if (intent == null || !ACTION_MODE.equals(intent.getAction())) {
                return;
            }
            // Flips between mode 1, shown as auto by refreshMode, and mode 0; any other mode value
            // also becomes 1. The local model is updated first so refreshPageUi can show the new
            // mode before the device command goes out.
            byte mode = mHeatValveSlave.getMode() == 1 ? (byte) 0 : (byte) 1;
            mHeatValveSlave.changeMode(mode);
            mCmdHandler.onHappened(CMD_SET_MODE, mode);
            refreshPageUi();
        }
    };


    @Override
    protected void initField() {
        mShortcutPowerHelper = new ShortcutPowerHelper();
        mShortcutPowerHelper.setUiCallBack(this);

        mAdapter = SimpleAdapterHelper.recyclerAdapter();
        mPeriodTitles = ThemeManager.getStringArray(R.array.bsvw_week_desc);
        // Commands are issued with a 600 ms delay and device refreshes with a 10 s delay, as set
        // on this handler.
        mCmdHandler.setCmdDelayMs(600);
        mCmdHandler.setRefreshDelayMs(10 * 1000);
        // Full turn about the view's own centre every 5 seconds. The identity interpolator keeps
        // the speed constant, and the repeat count makes it run for as long as it stays attached.
        mRotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setDuration(1000 * 5);
        mRotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        // 4.5 ~ 30.5, step 0.5
        mTempSize = 53;
        mTempDesc = new String[mTempSize];
        for (int i = 0; i < mTempSize; i++) {
            // Index i labels 4.5 + 0.5·i degrees: index 0 is 4.5 and index 52 is 30.5. Both ends
            // are then overwritten with the close and open text.
            mTempDesc[i] = UiUtils.TempHum.getCentTempDesc(4.5f + i * 0.5f, 1);
        }
        mTempDesc[0] = ThemeManager.getString(R.string.htvl_state_close);
        mTempDesc[mTempDesc.length - 1] = ThemeManager.getString(R.string.htvl_state_open);
    }

    @Override
    public void onStart() {
        super.onStart();
        // 跟新进度
        mMspPanel.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 50 ms later and reads mHeatValveTemp, so the working copy must exist by
                // then.
                mMspPanel.setProgress(getTempIndex());
            }
        }, 50);
    }

    @Override
    public void onCompatResume() {
        super.onCompatResume();
        // Listens for events on both the device handle and its master handle. This relies on
        // mHeatValveSlave already having been set by initDatas.
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle, 0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this, mHeatValveSlave.getMasterHandle(), 0, 99);
        // Re-attaches the callback that onDestroy clears.
        mShortcutPowerHelper.setUiCallBack(this);
        // The flag keeps the receiver from being registered twice, and onCompatPause uses it to
        // avoid unregistering a receiver that was never registered.
        if (!mRegisterFlag) {
            // action case
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_MODE);
            registerReceiver(mModeReceiver, filter);
            mRegisterFlag = true;
        }
    }

    @Override
    public void onCompatPause() {
        super.onCompatPause();
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
        if (mRegisterFlag) {
            unregisterReceiver(mModeReceiver);
            mRegisterFlag = false;
        }
        // Drops any commands or refreshes still waiting on the handler once the page is no longer
        // in front.
        mCmdHandler.releaseAll();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mShortcutPowerHelper != null) {
            mShortcutPowerHelper.release();
            mShortcutPowerHelper.setUiCallBack(null);
        }
    }

    @Override
    protected void refreshPageUi(boolean isTimerUpdate) {
        // Skips the redraw entirely when the handle no longer resolves to a McbHeatValveSlave.
        if (initDatas()) {
            super.refreshPageUi(isTimerUpdate);
        }
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        checkDevOffline(mHeatValveSlave);
        happenTempChanged();
        refreshChildLockWindow();
        // 电量
        if (mSbvBattery.setMacbeeV2Power(mHeatValveSlave.getBattery())) {
            mSbvBattery.setVisibility(View.VISIBLE);
        } else {
            mSbvBattery.setVisibility(View.INVISIBLE);
        }
        // 当前温度
        mTxtRoomTemp.setText(UiUtils.TempHum.getCentTempDesc(mHeatValveSlave.getRoomTemp(), 1));
        // 模式
        refreshMode();
        refreshShortcutPower();
    }

    private void refreshShortcutPower() {
        // The remaining-time area is only shown for devices that support shortcut power. The
        // helper is told the valve is on whenever the manual temperature is not the off value.
        if (mShortcutPowerImpl.isSupportShortcutPower()) {
            mLlTimerRemain.setVisibility(View.VISIBLE);
            mShortcutPowerHelper.updateShortcutPower(!mHeatValveTemp.isManualOff(), mShortcutPowerImpl);
        } else {
            mLlTimerRemain.setVisibility(View.INVISIBLE);
        }
    }

    private void refreshMode() {
        // Mode 1 is auto: the period list replaces the manual control area and its rows are
        // rebuilt from the device. Every other value is treated as manual.
        if (mHeatValveSlave.getMode() == 1) {
            mTxtDevMode.setText(ThemeManager.getString(R.string.htvl_mode_auto));
            mRcvTempPeriod.setVisibility(View.VISIBLE);
            mLlControl.setVisibility(View.GONE);
            updatePeriodDatas();
        } else {
            mTxtDevMode.setText(ThemeManager.getString(R.string.htvl_mode_manual));
            mRcvTempPeriod.setVisibility(View.GONE);
            mLlControl.setVisibility(View.VISIBLE);
        }
    }

    private void refreshChildLockWindow() {
        if (mHeatValveSlave.isChildLock()) {
            // Active features show at full opacity and inactive ones are dimmed to 0.4.
            mImgVChildLock.setAlpha(1.0f);
        } else {
            mImgVChildLock.setAlpha(0.4f);
        }
        if (mHeatValveSlave.isWindowFun()) {
            mImgVWindowFun.setAlpha(1.0f);
        } else {
            mImgVWindowFun.setAlpha(0.4f);
        }
    }

    @Override
    protected boolean initDatas() {
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        // Returns false for a missing device or a device of another type, leaving every field as
        // it was.
        if (dev == null || !(dev instanceof McbHeatValveSlave)) {
            return false;
        }
        mHeatValveSlave = (McbHeatValveSlave) dev;
        if (mShowTitle) {
            mCtrlBarHelper.setTitle(UiUtils.Dev.getDevShowName(dev));
        }
        mShortcutPowerImpl = mHeatValveSlave.getShortcutPowerImpl();
        // A new record on each call, so local edits not yet confirmed by the device are replaced
        // by the device's current values.
        mHeatValveTemp = new ClibHeatValveTemp();
        mHeatValveTemp.setManualTemp(mHeatValveSlave.getManualTemp());
        mHeatValveTemp.setHeatTemp(mHeatValveSlave.getHeatTemp());
        mHeatValveTemp.setEconomyTemp(mHeatValveSlave.getEconomyTemp());
        return true;
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.htvl_control_fragment);
    }

    @Override
    protected void initView() {
        mLlTimer = (LinearLayout) findViewById(R.id.ll_timer);
        mLlPower = (LinearLayout) findViewById(R.id.ll_power);
        mCwvSetTemp = (CustomWheelView) findViewById(R.id.cwv_temp_set);

        mImgVChildLock = (ImageView) findViewById(R.id.imgv_child_lock);
        mImgVWindowFun = (ImageView) findViewById(R.id.imgv_window_fun);
        mSbvBattery = (SlashBatteryView) findViewById(R.id.sbv_battery);

        mLlTimerRemain = (LinearLayout) findViewById(R.id.ll_timer_remain);
        mTxtTimerRemain = (TextView) findViewById(R.id.txt_timer_remain);
        mTxtDevMode = (TextView) findViewById(R.id.txt_dev_mode);
        mTxtRoomTemp = (TextView) findViewById(R.id.txt_room_temp);
        mTxtSetTemp = (TextView) findViewById(R.id.txt_set_temp);
        mMspPanel = (HeatValveShowPanel) findViewById(R.id.msp_ctrl_panel);
        mSivCircle = (SquareImageView) findViewById(R.id.siv_ctrl_circle);

        mRcvTempPeriod = (RecyclerView) findViewById(R.id.rcv_temp_period);
        mLlControl = (LinearLayout) findViewById(R.id.ll_control);
        mImgVPower = (ImageView) findViewById(R.id.imgv_ctrl_power);
        mImgVTimer = (ImageView) findViewById(R.id.imgv_ctrl_timer);
        mImgVRemainTimer = (ImageView) findViewById(R.id.imgv_timer_remain);

        mMspPanel.setUnit(UiUtils.TempHum.getTempUnit());
        mMspPanel.setMinProgress(0);
        // The panel range 0 to 52 matches the wheel indices, so the same index drives both.
        mMspPanel.setMaxProgress(mTempSize - 1);
        mRcvTempPeriod.setLayoutManager(new LinearLayoutManager(getContext()));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        // Turning off change animations lets updateAndNotifyData redraw rows in place without a
        // cross-fade.
        animator.setSupportsChangeAnimations(false);
        mRcvTempPeriod.setItemAnimator(animator);
        mRcvTempPeriod.setHasFixedSize(true);
        mRcvTempPeriod.addItemDecoration(new SimpleItemDecoration(getContext()));
        mRcvTempPeriod.setAdapter(mAdapter);

        initWheelView();

        setOnClickListener(mLlPower, mLlTimer);
    }

    private void initWheelView() {
        int size = ThemeManager.getDimens(R.dimen.bsvw_font_biggest);
        mCwvSetTemp.setWheelStyle(false);
        mCwvSetTemp.setWrapSelectorWheel(false);
        mCwvSetTemp.setEnableItemOffset(true);
        mCwvSetTemp.setWheelItemCount(7);
        mCwvSetTemp.setNormalTextColor(mMainColor);
        mCwvSetTemp.setNormalTextSize(size);
        // Rows are 1.5 times the font size, with seven visible.
        mCwvSetTemp.setItemHeight((int) (size * 1.5f));
        mCwvSetTemp.setDisplayedValues(mTempDesc);
        mCwvSetTemp.setMaxValue(mTempSize - 1);
        // The device stores tenths, so for example 215 becomes the content value "21.5".
        mCwvSetTemp.setContentValue(SysUtils.Format.formatBigDecimal(mHeatValveSlave.getManualTemp() / 10.f, 1));
        mCwvSetTemp.setOnValueChangeFinishListener(new CustomWheelView.OnValueChangeFinishListener() {
            @Override
            public void onValueChange(CustomWheelView wheelView, int selectedValue) {
                // Index back to tenths, e.g. index 34 gives (4.5 + 17) × 10 = 215.
                mHeatValveTemp.setManualTemp((short) ((4.5f + selectedValue * 0.5f) * 10));
                updateHeatTempState(selectedValue);
                happenTempChanged();
                // Only the finished scroll queues a command; the plain change listener below just
                // updates the panel and label while the wheel moves.
                mCmdHandler.onHappened(CMD_SET_TEMP, mHeatValveTemp);
            }
        });
        mCwvSetTemp.setOnValueChangedListener(new CustomWheelView.OnValueChangeListener() {
            @Override
            public void onValueChange(CustomWheelView oldWheelView, int oldValue, int newValue) {
                updateHeatTempState(newValue);
            }
        });
        mCwvSetTemp.setDefaultSoundEnable(true, 11);
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.ll_power) {
            // Turning off sets 45 tenths (4.5 degrees), which getTempIndex maps to index 0, the
            // step labelled close. Turning on sets the heating temperature.
            mHeatValveTemp.setManualTemp(mHeatValveTemp.isManualOff() ? mHeatValveTemp.getHeatTemp() : (short) 45);
            happenTempChanged();
            mCmdHandler.onHappened(CMD_SET_TEMP, mHeatValveTemp);
        } else if (id == R.id.ll_timer) {
            // The helper is given the current on state; when it has an update it reports it back
            // through updateShortcutTimerUi.
            mShortcutPowerHelper.onHappendShortcutPower(!mHeatValveTemp.isManualOff());
            CommSoundHelper.getInstance().playSound(1);
        }
    }

    private void happenTempChanged() {
        // The power and timer icons and the circle animation follow the on/off state even while
        // the wheel is moving.
        updateOnOffState();
        // only move the wheel while it is idle
        if (mCwvSetTemp.getScrollState() == 0) {
            int index = getTempIndex();
            // Without the idle check, a device refresh during a drag would snap the wheel away
            // from the user's finger.
            mCwvSetTemp.setValue(index);
            updateHeatTempState(index);
        }
    }

    private int getTempIndex() {
        // Tenths to index with truncation, e.g. 215 gives (21.5 − 4.5) / 0.5 = 34, and 97 gives
        // 10.4 → 10. Values below 45 give a negative result and are clamped to index 0, the close
        // step.
        int ret = (int) (((mHeatValveTemp.getManualTemp() / 10.f) - 4.5f) / 0.5f);
        return ret >= 0 ? ret : 0;
    }

    private void updateHeatTempState(int selectedValue) {
        mMspPanel.setProgress(selectedValue);
        if (selectedValue == 0) {
            mTxtSetTemp.setText(ThemeManager.getString(R.string.htvl_state_close));
            mTxtSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.htvl_font_normal));
        } else if (selectedValue == mTempDesc.length - 1) {
            mTxtSetTemp.setText(ThemeManager.getString(R.string.htvl_state_open));
            mTxtSetTemp.setTextSize(TypedValue.COMPLEX_UNIT_PX, ThemeManager.getDimens(R.dimen.htvl_font_normal));
        } else {
            String tempDesc = UiUtils.TempHum.getCentTempDesc(4.5f + selectedValue * 0.5f, 1);
            int length = UiUtils.TempHum.getTempUnit().length();
            // Assumes the description ends with the unit string, e.g. a 6-character text with a
            // 2-character unit puts characters 0 to 4 in the big font and 4 to 6 in the normal
            // font.
            int degreeStart = tempDesc.length() - length;
            SpannableString temp = new SpannableString(tempDesc);
            temp.setSpan(new AbsoluteSizeSpan(ThemeManager.getDimens(R.dimen.htvl_font_big)), 0, degreeStart, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            temp.setSpan(new AbsoluteSizeSpan(ThemeManager.getDimens(R.dimen.htvl_font_normal)), degreeStart, tempDesc.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mTxtSetTemp.setText(temp);
        }
    }

    private void updateOnOffState() {
        if (mHeatValveTemp.isManualOff()) {
            mImgVPower.setImageResource(R.drawable.htvl_power_off);
            mImgVPower.setColorFilter(ThemeManager.getColor(R.color.comm_gray));
            mSivCircle.clearAnimation();
            mSivCircle.setVisibility(View.GONE);
            mImgVTimer.setImageResource(R.drawable.htvl_timer_on);
            mImgVTimer.setColorFilter(mMainColor);
        } else {
            mImgVPower.setImageResource(R.drawable.htvl_power_on);
            mImgVPower.setColorFilter(mMainColor);
            // Attaches and starts the rotation only when none is running, so repeated refreshes
            // don't restart it from 0 degrees.
            if (mSivCircle.getAnimation() == null) {
                mSivCircle.setAnimation(mRotateAnimation);
                mRotateAnimation.start();
            }
            mSivCircle.setVisibility(View.VISIBLE);
            mImgVTimer.setImageResource(R.drawable.htvl_timer_off);
            mImgVTimer.setColorFilter(mMainColor);
        }
    }

    private void updatePeriodDatas() {
        ClibHeatValvePeriod[] periods = mHeatValveSlave.getPeriods();
        // When the device has no periods, the adapter keeps its previous rows.
        if (!SysUtils.Arrays.isEmpty(periods)) {
            int dataSize = periods.length;
            List<BaseHolderData> datas = new ArrayList<>(dataSize);
            for (int i = 0; i < dataSize; i++) {
                TempPeriodData data = new TempPeriodData();
                data.dayPeriod = periods[i];
                // Titles repeat by modulo when there are more periods than titles: with n titles,
                // index n reuses title 0.
                data.title = mPeriodTitles[i % mPeriodTitles.length];
                data.index = i;
                // Every row shows the same heating/economy pair, because these temperatures are
                // shared by all periods.
                data.value = getHotEconTempDesc();
                data.mItemClickListener = this;
                datas.add(data);
            }
            mAdapter.updateAndNotifyData(datas);
        }
    }

    private String getHotEconTempDesc() {
        // Clamps to the 4.5 to 30.5 range of the dialog wheels, e.g. a heating value of 320 tenths
        // shows as 30.5.
        float heat = BsLogicUtils.Business.limitValue(4.5f, 30.5f, mHeatValveTemp.getHeatTemp() / 10.f).floatValue();
        float eco = BsLogicUtils.Business.limitValue(4.5f, 30.5f, mHeatValveTemp.getEconomyTemp() / 10.f).floatValue();
        return UiUtils.TempHum.getCentTempDesc(heat, 1) + "/" + UiUtils.TempHum.getCentTempDesc(eco, 1);
    }

    @Override
    public void onItemClick(View view, BaseHolderData holderData) {
        // Only period rows open the dialog; other holder types are ignored.
        if (holderData instanceof TempPeriodData) {
            showPeriodDialog((TempPeriodData) holderData);
        }
    }

    private void showPeriodDialog(final TempPeriodData data) {
        StripDialogFragment dialog = DialogFactory.buildStripDialog(null,
                new String[]{ThemeManager.getString(R.string.htvl_temp_setting), ThemeManager.getString(R.string.htvl_period_setting)}, null);
        dialog.setItemClickListener(new StripDialogFragment.OnItemClickListener() {
            @Override
            public void onItemClick(String str) {
                // The tapped option text is matched against the same resource strings used to
                // build the dialog, which decides the branch.
                if (ThemeManager.getString(R.string.htvl_temp_setting).equals(str)) {
                    showTempSetDialog(str);
                } else if (ThemeManager.getString(R.string.htvl_period_setting).equals(str)) {
                    // Opens the period page for this row, passing its title and index.
                    McbHeatValvePeriodFragment.showThisPage(McbHeatValveControlFragment.this, mHandle, data.title, data.index);
                }
            }
        });
        dialog.show(this);
    }

    private void showTempSetDialog(String title) {
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, null);
        // Items are keyed 1 and 3, and the OK handler reads the selections back with the same
        // keys.
        WheelDialogFragment.Item hotItem = WheelDialogFragment.buildItem(1);
        hotItem.setDataSource(UiUtils.TempHum.getCentTempList(4.5f, 30.5f, 0.5f, 1));
        hotItem.label(UiUtils.TempHum.getTempUnit()).wheelDesc(ThemeManager.getString(R.string.htvl_hot_temp));
        // The starting value is converted with getDisplayTemp from tenths, e.g. 215 gives 21.5
        // before any unit conversion.
        hotItem.currentValue(String.valueOf(SysUtils.Format.formatFloat(UiUtils.TempHum.getDisplayTemp(mHeatValveTemp.getHeatTemp() / 10f), 1)));
        dialog.addItems(hotItem);
        WheelDialogFragment.Item ecoItem = WheelDialogFragment.buildItem(3);
        ecoItem.setDataSource(UiUtils.TempHum.getCentTempList(4.5f, 30.5f, 0.5f, 1));
        ecoItem.label(UiUtils.TempHum.getTempUnit()).wheelDesc(ThemeManager.getString(R.string.htvl_economic_temp));
        ecoItem.currentValue(String.valueOf(SysUtils.Format.formatFloat(UiUtils.TempHum.getDisplayTemp(mHeatValveTemp.getEconomyTemp() / 10f), 1)));
        dialog.addItems(ecoItem);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String heatString = dialog.getSelectedValue(1);
                float heat = SysUtils.Format.formatFloat(heatString);
                // The selection is turned back into tenths with truncation, e.g. "22.5" gives 225.
                mHeatValveTemp.setHeatTemp((short) (heat * 10));
                String ecoString = dialog.getSelectedValue(3);
                float eco = SysUtils.Format.formatFloat(ecoString);
                mHeatValveTemp.setEconomyTemp((short) (eco * 10));
                // Sent straight to the device rather than through mCmdHandler, so it is not
                // delayed and cannot be dropped by releaseAll.
                int ret = mHeatValveSlave.ctrlTemp(mHeatValveTemp);
                Log.Tools.d("control heat valve ret = " + ret);
                // Rebuilds the rows so they show the new heating/economy pair at once.
                updatePeriodDatas();
            }
        });
        dialog.setNegativeMsg(R.string.common_cancel);
        dialog.show(this);
    }

    @Override
    public void updateShortcutTimerUi(boolean switchOn, int time) {
        // A remaining time of 0 hides the countdown area.
        int visibility = time != 0 ? View.VISIBLE : View.INVISIBLE;
        mLlTimerRemain.setVisibility(visibility);
        mTxtTimerRemain.setText(ShortcutPowerHelper.buildTimeString(time));

        int imgRes = switchOn ? R.drawable.htvl_timer_on : R.drawable.htvl_timer_off;
        mImgVRemainTimer.setImageResource(imgRes);
    }

    @Override
    public void onKitEventReceived(int eventCode, int errorCode, int cookie) {
        UiUtils.Dev.logKitEvent(this, eventCode, errorCode, cookie);
        switch (eventCode) {
            case 1:
            case 2:
            case 3:
                // Event codes 1 to 3 only trigger the offline check, while code 4 asks the command
                // handler for a device refresh; all other codes are only logged.
                checkDevOffline();
                break;
            case 4:
                mCmdHandler.doCmdRefresh();
                break;
            default:
                break;
        }
    }
}
