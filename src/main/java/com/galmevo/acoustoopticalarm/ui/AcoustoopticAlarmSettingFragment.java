/*
 * Shows and edits one device's alarm timing as a five-row list: three selectable modes (0
 * "always", 1 "once", 2 "loop") followed by the loop's on and off intervals. initDatas copies the
 * device's current config into a local helper, replacing non-positive times with the first preset
 * of the matching table. refreshPageUi rebuilds every row from that helper, and row clicks either
 * change the helper's mode or open a wheel dialog over one preset table. Saving needs admin
 * permission and goes through mCommCmdHandler to sendCmd, which persists the helper, sends a
 * config built from it and closes the page on success.
 */
package com.galmevo.acoustoopticalarm.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.galmevo.acoustoopticalarm.R;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmSlave;
import com.galmevo.acoustoopticalarm.impl.AcoustoopticAlarmConfigLocHelper;
import com.galmevo.acoustoopticalarm.ui.holder.AlarmSettingHolderData;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

public class AcoustoopticAlarmSettingFragment extends BaseListFragment {

    private AcoustoopticAlarmSlave mSlave;
    private AcoustoopticAlarmConfigLocHelper mAcoustoopticAlarmConfigLocHelper;

    /**
     * Preset durations in seconds for mode 1. The wheel dialog lists them in this order and maps
     * the picked index straight back into this array, so order and value stay paired; index 0 is
     * also the fallback when the device reports no positive time.
     */
    private int[] mAlarmOnceTimes = new int[] {
            5, 10, 20, 30, 45, 60, 120, 180, 240
    };
    /**
     * Total loop durations; 0 is shown as the atal_always text rather than a number, and since
     * index 0 is the fallback, a missing total becomes 0. For example, 7200 renders as "2" plus
     * the hour unit.
     */
    private int[] mAlarmTotalTimes = new int[] {
            0, 60, 120, 300, 600, 1200, 1800, 3600, 7200, 14400, 21600, 28800};

    private int[] mAlarmOnTimes = new int[] {
            5, 10, 20, 30, 45, 60, 120, 180, 240
    };

    /**
     * Unlike the on-time table, the tail here is 300 and 600, which render as 5 and 10 minutes.
     */
    private int[] mAlarmOffTimes = new int[] {
            5, 10, 20, 30, 45, 60, 120, 300, 600
    };

    private String mUnitSec;
    private String mUnitMin;
    private String mUnitHour;

    /**
     * The handle travels in the bundle under "bf.k.handle"; initDatas later resolves mHandle to
     * the slave.
     */
    public static void showThisPage(Context context, int handle) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        SimpleActivity.startFragment(context,
                AcoustoopticAlarmSettingFragment.class, bundle);
    }

    /**
     * Unit strings are cached here because sec2StringWithUnit appends them every time rows are
     * built or the dialog is filled.
     */
    @Override
    protected void initField() {
        setTitle(getStringSafely(R.string.atal_alarm_setting));
        mUnitSec = getStringSafely(R.string.atal_unit_sec);
        mUnitMin = getStringSafely(R.string.atal_unit_min);
        mUnitHour = getStringSafely(R.string.atal_unit_hour);
    }

    /**
     * Returns true only while a slave is held, whether just resolved or kept from an earlier call.
     * Each call builds a new helper and overwrites its mode and times from the device, so unsaved
     * edits are replaced whenever doRefresh runs; for modes other than 1 and 2 only the mode is
     * copied.
     */
    @Override
    protected boolean initDatas() {
        // keep the previous slave if the handle no longer resolves
        AcoustoopticAlarmSlave slave = AcoustoopticAlarmSlave.getSlaveByHandle(mHandle);
        if (slave != null) {
            mSlave = slave;
        }
        if (mSlave != null) {
            mAcoustoopticAlarmConfigLocHelper = new AcoustoopticAlarmConfigLocHelper(getContext(), mSlave.getSn());
            ClibAtpAlarmCfg alarmCfg = mSlave.getAlarmConfig();
            if (alarmCfg != null) {
                mAcoustoopticAlarmConfigLocHelper.setAlarmMode((alarmCfg.mAlarmMode));
                if (1 == alarmCfg.mAlarmMode) {
                    // 长度
                    if (alarmCfg.mOnTime <= 0) {
                        // The default is written into alarmCfg itself as well as into the helper.
                        alarmCfg.mOnTime = (short) mAlarmOnceTimes[0];
                    }
                    mAcoustoopticAlarmConfigLocHelper.setAlarmOnceTime(alarmCfg.mOnTime);
                }
                else if (2 == alarmCfg.mAlarmMode) {
                    if (alarmCfg.mTotalTime <= 0) {
                        alarmCfg.mTotalTime = mAlarmTotalTimes[0];
                    }
                    mAcoustoopticAlarmConfigLocHelper.setAlarmTotalTime(alarmCfg.mTotalTime);
                    if (alarmCfg.mOnTime <= 0) {
                        alarmCfg.mOnTime = (short) mAlarmOnTimes[0];
                    }
                    mAcoustoopticAlarmConfigLocHelper.setAlarmOnTime(alarmCfg.mOnTime);
                    if (alarmCfg.mOffTime <= 0) {
                        alarmCfg.mOffTime = mAlarmOffTimes[0];
                    }
                    mAcoustoopticAlarmConfigLocHelper.setAlarmOffTime(alarmCfg.mOffTime);
                }
            }
        }

        return mSlave != null;
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));

        // A click without admin permission returns silently; otherwise the save is handed to
        // mCommCmdHandler, whose doAction ignores action and params and calls sendCmd.
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                mCommCmdHandler.onHappened(0, null);
            }
        });
    }

    /**
     * doRefresh re-reads device data and redraws only when a slave is still held and the page is
     * active.
     */
    private CommCmdHandler mCommCmdHandler = new CommCmdHandler() {

        @Override
        public void doAction(int action, boolean isFirst, Object params) {
            sendCmd();
        }

        @Override
        public void doRefresh() {
            if (initDatas() && isPageActive()) {
                refreshPageUi(false);
            }
        }
    };

    /**
     * Rows are rebuilt in a fixed order (always, once, loop, on, off), but the click handlers find
     * rows by their mDesc text, not their position. Only the selected mode's row accepts item
     * clicks, and the on/off rows accept them only in mode 2, though their helper values are shown
     * in every mode.
     */
    @Override
    public void refreshPageUi() {
        super.refreshPageUi();
        int mode = mAcoustoopticAlarmConfigLocHelper.getAlarmMode();
        List<BaseHolderData> datas = new ArrayList<BaseHolderData>();
        AlarmSettingHolderData alwaysData = new AlarmSettingHolderData();
        // The always row has no time and no item click, so only its select control acts.
        alwaysData.mIsSelect = mode == 0;
        alwaysData.mItemClickAble = false;
        alwaysData.mDesc = getStringSafely(R.string.atal_alarm_setting_always);
        alwaysData.mArrowVisible = false;
        alwaysData.mSelectClickListener = buildSelectClickListener();
        datas.add(alwaysData);
        AlarmSettingHolderData onceData = new AlarmSettingHolderData();
        onceData.mIsSelect = 1 == mode;
        onceData.mItemClickAble = onceData.mIsSelect;
        onceData.mDesc = getStringSafely(R.string.atal_alarm_setting_once);
        onceData.mTime = mAcoustoopticAlarmConfigLocHelper.getAlarmOnceTime();
        onceData.mValue = sec2StringWithUnit(onceData.mTime);

        onceData.mArrowVisible = true;
        onceData.mSelectClickListener = buildSelectClickListener();
        onceData.mItemClickListener = buildItemClickListener();
        datas.add(onceData);
        AlarmSettingHolderData loop = new AlarmSettingHolderData();
        loop.mIsSelect = 2 == mode;
        loop.mItemClickAble = loop.mIsSelect;
        loop.mDesc = getStringSafely(R.string.atal_alarm_setting_loop);
        loop.mTime = mAcoustoopticAlarmConfigLocHelper.getAlarmTotalTime();
        loop.mValue = sec2StringWithUnit(loop.mTime);
        loop.mArrowVisible = true;
        loop.mSelectClickListener = buildSelectClickListener();
        loop.mItemClickListener = buildItemClickListener();
        datas.add(loop);
        // 循环报警
        AlarmSettingHolderData onTime = new AlarmSettingHolderData();
        // The on/off rows hide the select control and use the theme's description color, falling
        // back to comm_black_60.
        onTime.mSelectVisible = false;
        onTime.mItemClickAble = 2 == mode ? true : false;
        onTime.mDesc = getStringSafely(R.string.atal_alarm_setting_loop_alarm);
        onTime.mDescColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_desc, ThemeManager.getColor(R.color.comm_black_60));
        onTime.mTime = mAcoustoopticAlarmConfigLocHelper.getAlarmOnTime();
        onTime.mValue = sec2StringWithUnit(onTime.mTime);
        onTime.mItemClickListener = buildItemClickListener();
        datas.add(onTime);
        AlarmSettingHolderData offTime = new AlarmSettingHolderData();
        offTime.mSelectVisible = false;
        offTime.mItemClickAble = 2 == mode ? true : false;
        offTime.mDesc = getStringSafely(R.string.atal_alarm_setting_loop_stop);
        offTime.mDescColor = UiShareData.sThemeManager.getColor(
                R.styleable.CustomTheme_color_theme_desc, ThemeManager.getColor(R.color.comm_black_60));
        offTime.mTime = mAcoustoopticAlarmConfigLocHelper.getAlarmOffTime();
        offTime.mValue = sec2StringWithUnit(offTime.mTime);
        offTime.mItemClickListener = buildItemClickListener();
        datas.add(offTime);

        updateListDatas(datas);
    }

    /**
     * One listener, built lazily and shared by all three mode rows.
     */
    private IItemClickListener<AlarmSettingHolderData> mSelectClickListener = null;

    private IItemClickListener<AlarmSettingHolderData> buildSelectClickListener() {
        if (mSelectClickListener == null) {
            mSelectClickListener = new IItemClickListener<AlarmSettingHolderData>() {
                @Override
                public void onItemClick(View v, AlarmSettingHolderData data) {
                    // The mode is chosen by comparing the row text with the localized strings, so
                    // these three texts must stay distinct; a row matching none leaves the mode
                    // unchanged.
                    if (data.mDesc.equals(getStringSafely(R.string.atal_alarm_setting_always))) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmMode(0);
                    }
                    else if (data.mDesc.equals(getStringSafely(R.string.atal_alarm_setting_once))) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmMode(1);
                    }
                    else if (data.mDesc.equals(getStringSafely(R.string.atal_alarm_setting_loop))) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmMode(2);
                    }
                    // The redraw moves the selection mark and clickability; nothing reaches the
                    // device until save.
                    refreshPageUi();
                }
            };
        }
        return mSelectClickListener;
    }

    private IItemClickListener<BaseHolderData> mItemClickListener = null;

    private IItemClickListener<BaseHolderData> buildItemClickListener() {
        if (mItemClickListener == null) {
            mItemClickListener = new IItemClickListener<BaseHolderData>() {
                @Override
                public void onItemClick(View v, BaseHolderData item) {
                    // The cast holds because refreshPageUi builds only AlarmSettingHolderData
                    // rows.
                    AlarmSettingHolderData data = (AlarmSettingHolderData) item;
                    showTimeConfigDialog(data.mDesc, data.mValue);
                }
            };
        }
        return mItemClickListener;
    }

    /**
     * Integer division truncates: 45 gives "45"+sec, 90 gives "1"+min, 5400 gives "1"+hour. The
     * dialog matches presets by this text, which works because every preset is an exact multiple
     * of its unit. Negative values fall into the seconds branch.
     */
    private String sec2StringWithUnit(int second) {
        if (second == 0) {
            return getStringSafely(R.string.atal_always);
        }
        if (second < 60) {
            return second + mUnitSec;
        }
        else if (second < 3600) {
            return second / 60 + mUnitMin;
        }
        else {
            return second / 3600 + mUnitHour;
        }
    }

    private boolean sendCmd() {
        if (mSlave == null) {
            return false;
        }

        // Saving locally comes first, so the local copy is kept even when the device call fails.
        mAcoustoopticAlarmConfigLocHelper.saveConfigData();
        int ret = mSlave.ctrlAtpAlarm(prepareConfigData());
        // A non-zero result counts as failure: the page stays open with a toast, and the boolean
        // is ignored by doAction.
        if (ret != 0) {
            AlertToast.showAlert(this, getStringSafely(R.string.bsvw_comm_fail));
            return false;
        }
        finish();
        return true;
    }

    /**
     * Only the selected mode's fields are set; the rest keep ClibAtpAlarmCfg's defaults. The byte
     * and short casts would truncate larger values, but every preset fits.
     */
    private ClibAtpAlarmCfg prepareConfigData() {
        ClibAtpAlarmCfg cfg = new ClibAtpAlarmCfg();

        cfg.mAlarmMode = (byte)mAcoustoopticAlarmConfigLocHelper.getAlarmMode();
        if (1 == cfg.mAlarmMode) {
            cfg.mOnTime = (short)mAcoustoopticAlarmConfigLocHelper.getAlarmOnceTime();
        }
        else if (2 == cfg.mAlarmMode) {
            cfg.mTotalTime = mAcoustoopticAlarmConfigLocHelper.getAlarmTotalTime();
            cfg.mOnTime = (short)mAcoustoopticAlarmConfigLocHelper.getAlarmOnTime();
            cfg.mOffTime = mAcoustoopticAlarmConfigLocHelper.getAlarmOffTime();
        }

        Log.Activity.d("DEBUG " + cfg.toString());
        return cfg;
    }

    private void showTimeConfigDialog(final String title, String currentValue) {
        // 准备数据
        WheelDialogFragment.Item wheelItem = WheelDialogFragment.buildItem(2);
        int[] times = null;
        // The table is chosen by title using the same string comparisons as the select listener;
        // any unmatched title falls through to the off-time table.
        if (title.equals(getStringSafely(R.string.atal_alarm_setting_once))) {
            times = mAlarmOnceTimes;
        }
        else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop))) {
            times = mAlarmTotalTimes;
        }
        else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop_alarm))) {
            times = mAlarmOnTimes;
        }
        else {
            times = mAlarmOffTimes;
        }
        int defaultIndex = 0;
        // The default index comes from matching each preset's text against the row's current
        // mValue, and the last match wins. For example, "1"+min in the once table matches 60 at
        // index 5. With no match the wheel starts at 0.
        for (int i = 0; i < times.length; i++) {
            String time = sec2StringWithUnit(times[i]);
            if (time.equals(currentValue)) {
                defaultIndex = i;
            }
            wheelItem.addDataSource(time);
        }
        wheelItem.currentIndex(defaultIndex);

        // 创建对话框
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);
        dialogFragment.addItems(wheelItem);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel, null);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok , new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedIndex = dialogFragment.getSelectedIndex(2);
                // Unlike the table choice above, an unmatched title changes nothing here, and an
                // out-of-range index is ignored before the redraw.
                if (title.equals(getStringSafely(R.string.atal_alarm_setting_once))) {
                    if (selectedIndex >= 0 && selectedIndex < mAlarmOnceTimes.length) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmOnceTime(mAlarmOnceTimes[selectedIndex]);
                    }
                }
                else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop))) {
                    if (selectedIndex >= 0 && selectedIndex < mAlarmTotalTimes.length) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmTotalTime(mAlarmTotalTimes[selectedIndex]);
                    }
                }
                else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop_alarm))) {
                    if (selectedIndex >= 0 && selectedIndex < mAlarmOnTimes.length) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmOnTime(mAlarmOnTimes[selectedIndex]);
                    }
                }
                else if (title.equals(getStringSafely(R.string.atal_alarm_setting_loop_stop))) {
                    if (selectedIndex >= 0 && selectedIndex < mAlarmOffTimes.length) {
                        mAcoustoopticAlarmConfigLocHelper.setAlarmOffTime(mAlarmOffTimes[selectedIndex]);
                    }
                }
                refreshPageUi();
            }
        });
        dialogFragment.show(this);
    }
}
