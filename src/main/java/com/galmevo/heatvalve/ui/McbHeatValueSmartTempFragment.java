/*
 * Edits one heat-valve timer as a smart-temperature rule made of a temperature band, an hour
 * period and the active weekdays. initDatas resolves the device's timer interface and keeps a
 * clone in mClibTimer. The clone comes from a newly generated timer when the timer id is 0, or
 * from an existing timer otherwise. The week picker and the two wheel dialogs write into that
 * clone, and each dialog confirm calls refreshPageUi to redraw the two summary texts. The save
 * button, after an admin permission check, enables the timer and hands it to timerSet, closing the
 * page only when that returns 0.
 */
package com.galmevo.heatvalve.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.view.custom.CommWeekSetAttacher;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

public class McbHeatValueSmartTempFragment extends BaseFragment {
    /**
     * Bundle key for the timer id; showThisPage writes it and initField reads it back, so both
     * must use this same constant.
     */
    private static final String KEY_TIMER_ID = "sf.k.timer_id";

    /**
     * 0 means no existing timer, and initDatas then generates a new one instead of looking one up
     * by id.
     */
    private short mTimerId = 0;
    private TimerInterface mTimerInterface = null;
    /**
     * The clone being edited, pushed to the device only by onClickSave; it stays null when the
     * loaded timer is not a ClibHeatValveTimer or cannot be cloned, and initDatas then reports
     * failure.
     */
    private ClibHeatValveTimer mClibTimer = null;

    private LinearLayout mLlTemp;
    private LinearLayout mLlPeriod;
    private TextView mTxtTemp;
    private TextView mTxtPeriod;

    private Button mBtnSave;

    // 温度上下限
    private float mTempMin;
    /**
     * Snapshot of the timer's band taken when the temperature dialog opens, used only to preset
     * the two wheels.
     */
    private float mTempMax;

    /**
     * 展示该页面
     * @param base 上一次页面
     * @param handle 设备句柄
     * @param timerId 定时器ID
     */
    public static void showThisPage(BaseFragment base, int handle, short timerId) {
        Bundle bundle = new Bundle();
        bundle.putInt("bf.k.handle", handle);
        bundle.putBoolean("bf.k.st", true);
        // A timerId of 0 makes initDatas create a new timer rather than edit an existing one.
        bundle.putShort(KEY_TIMER_ID, timerId);
        SimpleActivity.startFragment(base.getContext(), McbHeatValueSmartTempFragment.class, bundle);
    }

    @Override
    protected void initField() {
        mTimerId = mExtra.getShort(KEY_TIMER_ID);

        // 设置标题栏
        mCtrlBarHelper.setTitle(ThemeManager.getString(
                R.string.cmac_smart_temp));
    }

    @Override
    protected void setContent() {
        setContentView(R.layout.cmac_fragment_smart_temp);
    }

    @Override
    protected void initView() {
        mLlTemp = (LinearLayout) findViewById(R.id.ll_smart_temp_temp);
        mLlPeriod = (LinearLayout) findViewById(R.id.ll_smart_temp_period);
        mTxtTemp = (TextView) findViewById(R.id.txt_smart_temp_temp);
        mTxtPeriod = (TextView) findViewById(R.id.txt_smart_temp_period);

        LinearLayout llWeekRoot = (LinearLayout) findViewById(R.id.lil_week_kit_layout);
        mBtnSave = (Button) findViewById(R.id.btn_smart_temp_save);

        // 定时模式条目隐藏
        View view = findViewById(R.id.ll_smart_temp_mode_item);
        // The mode row is optional in the layout; its divider is hidden only when the row itself
        // is found.
        if (view != null) {
            view.setVisibility(View.GONE);
            findViewById(R.id.view_next_smart_temp_mode).setVisibility(View.GONE);
        }

        // The week attacher starts from the timer's stored week byte and writes each tapped value
        // straight back into mClibTimer, so week changes need no confirm step but still reach the
        // device only on save.
        CommWeekSetAttacher attacher = new CommWeekSetAttacher(llWeekRoot);
        attacher.setWeek(mClibTimer.getWeek());
        attacher.setWeekItemClickListener(new CommWeekSetAttacher.OnWeekItemClickListener() {
            @Override
            public void itemClick(int week) {
                mClibTimer.setWeek((byte) week);
            }
        });
        attacher.buildAttacher();

        setOnClickListener(mLlTemp, mLlPeriod, mBtnSave);
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // 刷新温度界面
        float tempMin = mClibTimer.getMinTemp();
        float tempMax = mClibTimer.getMaxTemp();
        // Equal bounds show one value, e.g. 22.0 and 22.0 give a single temperature, while 20.0
        // and 24.0 give both descriptions joined by a tilde.
        if (tempMin == tempMax) {
            // 只显示单温度值
            mTxtTemp.setText(UiUtils.TempHum.getCentTempDesc(tempMin, 1));
        } else {
            // 同时显示最低最高温度
            String tempStart = UiUtils.TempHum.getCentTempDesc(tempMin, 1);
            String tempEnd = UiUtils.TempHum.getCentTempDesc(tempMax, 1);
            mTxtTemp.setText(tempStart + "~" + tempEnd);
        }

        // 刷新时段界面
        byte startHour = mClibTimer.getHour();
        // The end hour is the timer's off hour, which showPeriodDialog sets only indirectly
        // through the duration.
        byte endHour = (byte) mClibTimer.getOffHour();
        StringBuilder sb = new StringBuilder();
        // 起始时间
        sb.append(SysUtils.Text.format("%02d", startHour)).append(":00~");
        // 判断是否需要显示"次日"
        if (startHour >= endHour) {
            // A period ending at or before its start hour crosses midnight, e.g. start 22 and end
            // 6 render as 22:00~, the next-day label, then 06:00; equal hours also get the label.
            sb.append(ThemeManager.getString(R.string.cmac_next_day));
        }
        // 结束时间
        sb.append(SysUtils.Text.format("%02d", endHour)).append(":00");
        mTxtPeriod.setText(sb.toString());
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        if (v == mLlTemp) {
            // 温度设置
            showTempDialog();
        } else if (v == mLlPeriod) {
            // 时间段设置
            showPeriodDialog();
        } else if (v == mBtnSave) {
            // 保存设置
            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                // Only saving is gated on admin permission; opening the dialogs and editing the
                // local clone are not.
                return;
            }
            onClickSave();
        }
    }

    private void onClickSave() {
        if (mTimerInterface == null) {
            return;
        }

        // The timer is marked enabled on every save, so saving also switches the rule on; a
        // non-zero result from timerSet keeps the page open with a failure alert.
        mClibTimer.setEnable(true);
        int errCode = mTimerInterface.timerSet(mClibTimer);
        if (errCode != 0) {
            showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
        } else {
            finish();
        }
    }

    private void showTempDialog() {
        // 获取温度数据
        mTempMin = mClibTimer.getMinTemp();
        mTempMax = mClibTimer.getMaxTemp();

        // 最低温WheelItem
        WheelDialogFragment.Item tempMinItem
                = WheelDialogFragment.buildItem(1);
        // Wheel ids 1 and 3 mark the minimum and maximum wheels for the listener and for
        // getSelectedValue below; both wheels get a list built from the same arguments, so they
        // share one range.
        tempMinItem.setDataSource(UiUtils.TempHum.getCentTempList(5, 30.5f, 0.5f, 1));
        tempMinItem.label(UiUtils.TempHum.getTempUnit())
                .currentValue(String.valueOf(SysUtils.Format.formatFloat(
                        UiUtils.TempHum.getDisplayTemp(mTempMin), 1)));

        // 最高温WheelItem
        WheelDialogFragment.Item tempMaxItem
                = WheelDialogFragment.buildItem(3);
        tempMaxItem.setDataSource(UiUtils.TempHum.getCentTempList(5, 30.5f, 0.5f, 1));
        tempMaxItem.label(UiUtils.TempHum.getTempUnit())
                .currentValue(String.valueOf(SysUtils.Format.formatFloat(
                        UiUtils.TempHum.getDisplayTemp(mTempMax), 1)));

        // 弹出弹框
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.cmac_temp_keep_in), null);
        dialogFragment.addItems(tempMinItem, tempMaxItem);
        dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrolling(int which, String wheelText, String selectText) {}

            @Override
            public void onScrollFinish(int which, String wheelText, int position) {
                // Keeps the band ordered while scrolling: if the minimum stops above the current
                // maximum, the maximum wheel is moved to that value, and the reverse for the
                // maximum, e.g. min 25.0 against max 22.0 sets max to 25.0.
                if (which == 1) {
                    if (SysUtils.Format.formatFloat(wheelText)
                            > SysUtils.Format.formatFloat(dialogFragment.getSelectedValue(3))) {
                        dialogFragment.notifyDataChanged(3, wheelText);
                    }
                } else if (which == 3) {
                    if (SysUtils.Format.formatFloat(wheelText)
                            < SysUtils.Format.formatFloat(dialogFragment.getSelectedValue(1))) {
                        dialogFragment.notifyDataChanged(1, wheelText);
                    }
                }
            }
        });
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 最低温度
                float tempMin = SysUtils.Format.formatFloat(dialogFragment.getSelectedValue(1));
                // 最高温度
                float tempMax = SysUtils.Format.formatFloat(dialogFragment.getSelectedValue(3));

                // Values are stored only on OK; cancelling leaves mClibTimer unchanged.
                mClibTimer.setMaxTemp(tempMax);
                mClibTimer.setMinTemp(tempMin);

                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    private void showPeriodDialog() {
        // 起始时间
        WheelDialogFragment.Item periodStartItem
                = WheelDialogFragment.buildItem(1);
        periodStartItem.setDataSource(UiUtils.TimeEnh.getHours(true));
        // The timer's hour is used directly as the wheel index, and on OK the selected indexes are
        // read back as hours, so the list order must match the hour order.
        periodStartItem.currentIndex(mClibTimer.getHour())
                .label(ThemeManager.getString(R.string.fmwk_timeformat_hours));

        // 结束时间
        WheelDialogFragment.Item periodEndItem
                = WheelDialogFragment.buildItem(3);
        periodEndItem.setDataSource(UiUtils.TimeEnh.getHours(true));
        periodEndItem.currentIndex(mClibTimer.getOffHour())
                .label(ThemeManager.getString(R.string.fmwk_timeformat_hours));

        // 弹出弹框
        final WheelDialogFragment dialogFragment = DialogFactory
                .buildWheelDialog(ThemeManager.getString(R.string.cmac_period_setting), null);
        dialogFragment.addItems(periodStartItem, periodEndItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 起始时间
                int startHour = dialogFragment.getSelectedIndex(1);
                // 结束时间
                int endHour = dialogFragment.getSelectedIndex(3);

                // Only the start hour is stored; the end hour is kept as a duration in minutes.
                mClibTimer.setHour((byte) startHour);
                // 持续时长,分钟
                short duration = (short) ((endHour - startHour + 24) % 24 * 60);
                // Modulo 24 wraps past midnight: start 22 and end 6 give (6 - 22 + 24) % 24 = 8
                // hours, or 480 minutes, and equal hours give 0. The largest value, 23 hours, is
                // 1380 minutes and fits a short.
                mClibTimer.setDuration(duration);

                refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);

        dialogFragment.show(this);
    }

    @Override
    protected boolean initDatas() {
        // 获取控制实例
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev == null || !(dev instanceof TimerDev)) {
            return false;
        }
        mTimerInterface = ((TimerDev) dev).getTimerInterface();
        if (mTimerInterface == null) {
            return false;
        }

        // A timer already loaded is kept, so edits survive a repeated initDatas call instead of
        // being reloaded.
        if (mClibTimer != null) {
            return true;
        }

        ClibTimer clibTimer;
        if (mTimerId == 0) {
            // 类型转换
            int taskType = 3;
            short convertTaskType = mTimerInterface.convertTimerType(taskType);
            Log.Tools.d("timer style convert type from %d to %d.", taskType, convertTaskType);

            // 新增
            clibTimer = mTimerInterface.generateTimer(convertTaskType);
        } else {
            clibTimer = mTimerInterface.getTimer(mTimerId);
        }

        try {
            // The page edits a clone, not the instance returned by the interface; any other timer
            // type leaves mClibTimer null and init fails.
            if (clibTimer instanceof ClibHeatValveTimer) {
                mClibTimer = (ClibHeatValveTimer) clibTimer.clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            mClibTimer = null;
        }

        return mClibTimer != null;
    }
}
