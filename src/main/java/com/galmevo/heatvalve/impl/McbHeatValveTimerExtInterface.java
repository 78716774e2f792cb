/*
 * Adds the heat valve's own rows to the shared timer edit page and edits the timer in place
 * through wheel dialogs. provideItemData keeps the given timer in mAirConTimer and builds rows by
 * timer type. The same object listens to all those rows, and onItemClick routes each tap to a
 * dialog by the row's title. Confirming a dialog, or flipping the switch row, writes straight into
 * that timer and asks the fragment to redraw; nothing is sent to the device here.
 */
package com.galmevo.heatvalve.impl;

import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.BaseTimerExtraImpl;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地暖阀定时器扩展接口
 */
public class McbHeatValveTimerExtInterface extends BaseTimerExtraImpl
        implements IItemClickListener<BaseHolderData>, View.OnClickListener {

    /**
     * Set by provideItemData and read by every dialog and by onClick, so a row must have been
     * built before its handler can run.
     */
    private ClibHeatValveTimer mAirConTimer = null;

    @Override
    public List<BaseHolderData> provideItemData(ClibTimer timer) {
        List<BaseHolderData> retlist = new ArrayList<>();
        // Timers of any other class get an empty list, and mAirConTimer keeps its previous value.
        if (!(timer instanceof ClibHeatValveTimer)) {
            return retlist;
        }
        mAirConTimer = (ClibHeatValveTimer) timer;
        // Type 1 gets a switch and a temperature, type 3 a start and an end temperature, and type
        // 6 a min–max range; any other type adds no rows.
        switch (mAirConTimer.getType()) {
            case 1:
                // 开关
                SimpleCheckData checkData = new SimpleCheckData();
                checkData.title = ThemeManager.getString(R.string.cmtm_edit_switch);
                checkData.checked = !mAirConTimer.isTimerOFF();
                checkData.checkListener = this;
                retlist.add(checkData);
                // 温度
                SimpleNextData nextData = new SimpleNextData();
                nextData.title = ThemeManager.getString(R.string.htvl_timer_temp);
                nextData.rightDesc = UiUtils.TempHum.getCentTempDesc(mAirConTimer.getTemp(), 1);
                nextData.mItemClickListener = this;
                retlist.add(nextData);
                break;
            case 3:
                // 起始温度
                SimpleNextData sNextData = new SimpleNextData();
                sNextData.title = ThemeManager.getString(R.string.htvl_start_temp);
                sNextData.rightDesc = UiUtils.TempHum.getCentTempDesc(mAirConTimer.getStartTemp(), 1);
                sNextData.mItemClickListener = this;
                retlist.add(sNextData);
                // 结束温度
                SimpleNextData eNextData = new SimpleNextData();
                eNextData.title = ThemeManager.getString(R.string.htvl_end_temp);
                eNextData.rightDesc = UiUtils.TempHum.getCentTempDesc(mAirConTimer.getEndTemp(), 1);
                eNextData.mItemClickListener = this;
                retlist.add(eNextData);
                break;
            case 6:
                // 智能温控
                SimpleNextData tempNextData = new SimpleNextData();
                tempNextData.title = ThemeManager.getString(R.string.htvl_temp_keep_in);
                StringBuilder sbBuilder = new StringBuilder();
                float max = mAirConTimer.getMaxTemp();
                // A single value is shown when min equals max. For example, 20 and 20 give one
                // temperature, while 18 and 22 give both joined by a dash. Unlike the settings
                // page, these values are not clamped.
                float min = mAirConTimer.getMinTemp();
                sbBuilder.append(UiUtils.TempHum.getCentTempDesc(min, 1));
                if (min != max) {
                    sbBuilder.append("-").append(UiUtils.TempHum.getCentTempDesc(max, 1));
                }
                tempNextData.rightDesc = sbBuilder.toString();
                tempNextData.mItemClickListener = this;
                retlist.add(tempNextData);
                break;
            default:
                break;
        }
        return retlist;
    }

    @Override
    public void onItemClick(View view, BaseHolderData holder) {
        if (!(holder instanceof SimpleNextData)) {
            return;
        }
        SimpleNextData data = (SimpleNextData) holder;
        // Dispatch depends on the title text: each row's title must equal one of these localized
        // strings exactly, or the tap does nothing.
        String title = String.valueOf(data.title);
        if (ThemeManager.getString(R.string.htvl_timer_temp).equals(title)) {
            showTempDialog(title);
        } else if (ThemeManager.getString(R.string.htvl_start_temp).equals(title)) {
            showTempDialog(title, true);
        } else if (ThemeManager.getString(R.string.htvl_end_temp).equals(title)) {
            showTempDialog(title, false);
        } else if (ThemeManager.getString(R.string.htvl_temp_keep_in).equals(title)) {
            showPeriodTempDialog(title);
        }
    }

    /**
     * Two wheels, marked 1 and 3, both list 4.5 to 30.5 in 0.5 steps; the marks are how
     * getSelectedValue and notifyDataChanged address each wheel.
     */
    @Deprecated
    private void showPeriodTempDialog(String title) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);

        WheelDialogFragment.Item minItem = WheelDialogFragment.buildItem(1);
        String minTemp = String.valueOf(mAirConTimer.getMinTemp());
        minItem.currentValue(minTemp).label(UiUtils.TempHum.getTempUnit());
        minItem.setDataSource(createDataSourceItems(4.5f, 30.5f, 0.5f));
        dialogFragment.addItems(minItem);

        WheelDialogFragment.Item maxItem = WheelDialogFragment.buildItem(3);
        String maxTemp = String.valueOf(mAirConTimer.getMaxTemp());
        maxItem.currentValue(maxTemp).label(UiUtils.TempHum.getTempUnit());
        maxItem.setDataSource(createDataSourceItems(4.5f, 30.5f, 0.5f));
        dialogFragment.addItems(maxItem);

        dialogFragment.setWheelListener(new WheelDialogFragment.OnWheelListener() {
            @Override
            public void onScrollFinish(int mark, String data, int index) {
                // Keeps min at or below max while scrolling. If min is moved above max, the max
                // wheel is moved to the same value, and the other way round when max goes below
                // min. For example, min scrolled to 22.0 with max at 20.0 moves max to 22.0.
                if (mark == 1) {
                    float minCur = SysUtils.Format.formatFloat(data);
                    float maxCur = SysUtils.Format.formatFloat(
                            dialogFragment.getSelectedValue(3));
                    if (minCur > maxCur) {
                        dialogFragment.notifyDataChanged(3, data);
                    }
                } else if (mark == 3) {
                    float maxCur = SysUtils.Format.formatFloat(data);
                    float minCur = SysUtils.Format.formatFloat(
                            dialogFragment.getSelectedValue(1));
                    if (maxCur < minCur) {
                        dialogFragment.notifyDataChanged(1, data);
                    }
                }
            }

            @Override
            public void onScrolling(int mark, String dateLabel, String data) {

            }
        });

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read back from the wheels only when OK is pressed, so both limits are
                // stored together; cancel leaves the timer unchanged.
                String minTemper = dialogFragment.getSelectedValue(1);
                mAirConTimer.setMinTemp(SysUtils.Format.formatFloat(minTemper));

                String maxTemper = dialogFragment.getSelectedValue(3);
                mAirConTimer.setMaxTemp(SysUtils.Format.formatFloat(maxTemper));

                mBaseFragment.refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Edits the start or end temperature of a type 3 timer on one wheel from 5 to 30.5, so 4.5
     * cannot be picked here, unlike in the other dialogs.
     */
    private void showTempDialog(String title, final boolean isStartTemp) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(createDataSourceItems(5, 30.5f, 0.5f));
        item.label(UiUtils.TempHum.getTempUnit());
        float temper = isStartTemp ? mAirConTimer.getStartTemp() : mAirConTimer.getEndTemp();
        // 使用与滚轮一致的摄氏温度值
        item.currentValue(SysUtils.Format.formatFloat("0.0", temper));
        dialogFragment.addItems(item);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cent = dialogFragment.getSelectedValue(2);
                if (isStartTemp) {
                    // formatFloat turns the selected wheel string, such as "21.5", back into the
                    // float written to the timer.
                    mAirConTimer.setStartTemp(SysUtils.Format.formatFloat(cent));
                } else {
                    mAirConTimer.setEndTemp(SysUtils.Format.formatFloat(cent));
                }
                mBaseFragment.refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Edits the single temperature of a type 1 timer; the wheel starts at 4.5, the value onClick
     * writes when the switch is turned off.
     */
    private void showTempDialog(String title) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(title, null);

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // For half-degree values, String.valueOf gives one decimal, such as "20.5" or "20.0",
        // which matches the wheel's "0.0" entries.
        String curData = String.valueOf(mAirConTimer.getTemp());
        item.currentValue(curData).label(UiUtils.TempHum.getTempUnit());
        item.setDataSource(createDataSourceItems(4.5f, 30.5f, 0.5f));
        dialogFragment.addItems(item);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cent = dialogFragment.getSelectedValue(2);
                mAirConTimer.setTemp(SysUtils.Format.formatFloat(cent));
                mBaseFragment.refreshPageUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Builds the wheel labels from min to max inclusive, each with one decimal. Because 0.5 is
     * exact in binary floating point, the sum never drifts: 4.5 to 30.5 gives 53 entries, and 5 to
     * 30.5 gives 52.
     */
    private List<String> createDataSourceItems(float min, float max, float step) {
        List<String> list = new ArrayList<>();
        while (min <= max) {
            list.add(SysUtils.Format.formatFloat("0.0", min));
            min += step;
        }
        return list;
    }

    /**
     * Handles the switch row of a type 1 timer. No separate flag is written: off writes 4.5 and on
     * writes 5, and provideItemData reads the state back through isTimerOFF on the next redraw.
     */
    @Override
    public void onClick(View v) {
        // Anything other than a checked CheckBox counts as off.
        boolean isOFF = !(v instanceof CheckBox && ((CheckBox) v).isChecked());
        if (isOFF) {
            mAirConTimer.setTemp(4.5f);
        } else {
            mAirConTimer.setTemp(5f);
        }
        mBaseFragment.refreshPageUi();
    }
}
