/*
 * Drives the alarm settings screen for a temperature/humidity slave device. initData fetches the
 * device's ClibAlarmRange and converts its temperature limits to display units, and
 * provideItemData then builds the rows. PeriodOnClickListener sends each row tap either to a
 * toggle or to one of three wheel dialogs. The toggles and dialogs edit the shared mClibAlarmRange
 * in place and report a row type through mCmdHandler.onHappened. doCmdAction, for those same five
 * type codes, fills in a default period, converts the displayed temperatures back to Celsius and
 * pushes the whole range to the device. Every write path first checks ADMIN permission and
 * otherwise only requests a refresh; provideItemData needs a successful initData first, since it
 * dereferences mClibAlarmRange.
 */
package com.galmevo.temphumisensor.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.temphumisensor.R;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.dev.TempHumiSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @file TempHumiDevSettingImpl.java
 * @brief 温湿度传感器管理块的界面行为配置
 */
public class TempHumiDevSettingImpl extends DefaultDevSettingImpl {
    // 温度阈值
    private static final int TYPE_ITEM_TEMP = 1;
    // 温度告警开关
    private static final int TYPE_ITEM_TEMP_ENABLE = 2;
    // 湿度阈值
    private static final int TYPE_ITEM_HUMI = 3;
    // 湿度告警开关
    private static final int TYPE_ITEM_HUMI_ENABLE = 4;
    // 周期告警周期
    private static final int TYPE_ITEM_PERIOD = 5;

    // 1天
    private static final int PERIOD_1_DAY = 60 * 24;
    // 1小时
    private static final int PERIOD_1_HOUR = 60;
    // 3小时
    private static final int PERIOD_3_HOUR = 60 * 3;
    // 5分钟
    private static final int PERIOD_5_MIN = 5;

    /**
     * Alarm settings of the bound device, fetched in initData and edited in place by every dialog
     * and toggle. Its mUiTempMin and mUiTempMax fields hold temperatures in display units, while
     * the setters take Celsius bytes.
     */
    private ClibAlarmRange mClibAlarmRange;
    /**
     * The same object as mBaseDev, kept with its concrete type; it is set only when mBaseDev is a
     * TempHumiSlave.
     */
    private TempHumiSlave mTempHumiSlave;

    /**
     * Period choices in minutes, in the same order as the R.array.tmhm_alarm_items labels. The
     * period dialog maps a wheel position straight to this list, so both must keep the order 5,
     * 60, 180, 1440.
     */
    private List<Integer> mPeriodValues = new ArrayList<>(4);

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // Base setup runs first; its return value is not used here.
        super.initData(baseFragment);

        if(mBaseDev instanceof  TempHumiSlave) {
            mTempHumiSlave = (TempHumiSlave)mBaseDev;
            mClibAlarmRange = mTempHumiSlave.getAlarmRange();
            // Filled only when empty, so repeated initData calls on the same instance do not
            // append the four periods again.
            if (mPeriodValues.isEmpty()) {
                mPeriodValues.add(PERIOD_5_MIN);
                mPeriodValues.add(PERIOD_1_HOUR);
                mPeriodValues.add(PERIOD_3_HOUR);
                mPeriodValues.add(PERIOD_1_DAY);
            }
        }

        // The short-circuit order matters: a null range stops the chain before transferAlarmTemp
        // dereferences it. A device that is not a TempHumiSlave leaves both fields unset, so a
        // first call then returns false. Since transferAlarmTemp always returns true, the result
        // depends only on the range and on supportAlarmRange.
        return mClibAlarmRange != null
                // 转换设置界面的数据
                && transferAlarmTemp(true)
                && mTempHumiSlave.supportAlarmRange();
    }

    /**
     * 转换告警参数数据
     * @param read true：读取报警参数，false：设置告警参数
     */
    private boolean transferAlarmTemp(boolean read) {
        // Reading converts only the limits the range reports as set, and leaves the other mUi
        // field at its previous value. Writing converts both fields unconditionally, so both must
        // already hold display values.
        if (read) {
            // 将设备的温度数据转成界面显示的温度，便于控件处理
            if (mClibAlarmRange.hasSetTempMax()) {
                // getDisplayTemp converts the Celsius limit to the unit the UI shows. getTempDesc
                // and the temperature dialog read only these mUi fields.
                mClibAlarmRange.mUiTempMax = UiUtils.TempHum.getDisplayTemp(mClibAlarmRange.getAlarmTempMax());
            }
            if (mClibAlarmRange.hasSetTempMin()) {
                mClibAlarmRange.mUiTempMin = UiUtils.TempHum.getDisplayTemp(mClibAlarmRange.getAlarmTempMin());
            }
        }else {
            // 将显示温度转回摄氏温度
            mClibAlarmRange.setAlarmTempMax((byte) UiUtils.TempHum.getCentTempValue(mClibAlarmRange.mUiTempMax));
            mClibAlarmRange.setAlarmTempMin((byte) UiUtils.TempHum.getCentTempValue(mClibAlarmRange.mUiTempMin));
        }
        // Always true, which lets the call sit inside the && chain in initData.
        return true;
    }


    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // Rows in display order: section title, temperature toggle, temperature range, humidity
        // toggle, humidity range and alarm period, followed by the common device info rows. Each
        // interactive row gets a PeriodOnClickListener carrying its type code, which chooses the
        // action on tap.
        List<BaseHolderData> datas = new ArrayList<BaseHolderData>();
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_alarm),
                null, null));
        // 温度告警开关
        datas.add(buildCheckItem(ThemeManager.getString(R.string.tmhm_temp_alarm_enable),
                null, mClibAlarmRange.isAlarmTempEnable(), new PeriodOnClickListener(TYPE_ITEM_TEMP_ENABLE)));
        // 告警温度阈值设置
        datas.add(buildNextItem(ThemeManager.getString(R.string.tmhm_temp_alarm_setting),
                getTempDesc(), new PeriodOnClickListener(TYPE_ITEM_TEMP)));
        // 湿度告警开关
        datas.add(buildCheckItem(ThemeManager.getString(R.string.tmhm_hum_alarm_enable),
                null, mClibAlarmRange.isAlarmHumiEnable(), new PeriodOnClickListener(TYPE_ITEM_HUMI_ENABLE)));
        // 告警湿度阈值设置
        datas.add(buildNextItem(ThemeManager.getString(R.string.tmhm_hum_alarm_setting),
                getHumiDesc(), new PeriodOnClickListener(TYPE_ITEM_HUMI)));
        // 告警周期设置
        datas.add(buildNextItem(ThemeManager.getString(R.string.tmhm_time_alarm_setting),
                getAlarmPeriodDesc(), new PeriodOnClickListener(TYPE_ITEM_PERIOD)));

        datas.addAll(buildCommDevInfoItems(mBaseDev));

        return datas;
    }

    /**
     * 显示选择温度告警的阈值
     */
    private void showChoseTempDialog() {
        // The wheel spans the display equivalents of 0 °C and 100 °C in steps of 1. The same list
        // feeds both wheels, so minimum and maximum share one range.
        final int minAlarmTemp = UiUtils.TempHum.getDisplayTemp(0);
        final int maxAlarmTemp = UiUtils.TempHum.getDisplayTemp(100);
        final List<String> dataSource = SysUtils.Arrays.getNumValues(minAlarmTemp, maxAlarmTemp, 1);
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.tmhm_temp_alarm_setting), null);
        // 添加最小温度选择界面
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(TYPE_ITEM_TEMP);
        // The TYPE_ITEM_TEMP wheel holds the minimum temperature, and the TYPE_ITEM_HUMI id is
        // reused for the maximum wheel. The scroll listener and the OK handler both rely on this
        // pairing.
        item.label(UiUtils.TempHum.getTempUnit()).wheelDesc(ThemeManager.getString(R.string.tmhm_alarm_setting_min));
        item.setDataSource(dataSource);
        // Starts from the converted minimum, given as a decimal string so that it can match an
        // entry of dataSource.
        item.currentValue(String.valueOf(mClibAlarmRange.mUiTempMin));
        // 添加最大温度选择界面
        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(TYPE_ITEM_HUMI);
        item1.label(UiUtils.TempHum.getTempUnit()).wheelDesc(ThemeManager.getString(R.string.tmhm_alarm_setting_max));
        item1.setDataSource(dataSource);
        item1.currentValue(String.valueOf(mClibAlarmRange.mUiTempMax));
        // 将数据项添加到dialog即可
        dialogFragment.addItems(item, item1);
        // 监听滑动事件
        dialogFragment.setWheelListener(new WheelDialogFragment.OnDefaultWheelListener() {

            @Override
            public void onScrollFinish(int type, String curValue, int index) {
                // Keeps the minimum strictly below the maximum after each scroll. For example,
                // with the maximum at 25, scrolling the minimum to 30 pushes the maximum to 31. If
                // the minimum lands on the top value T, it steps back to T-1 and the maximum is
                // set to T, since no value lies above T.
                if (type == TYPE_ITEM_TEMP) {
                    // 最小温度
                    int minTemp = Integer.valueOf(curValue);
                    int maxTemp = Integer.valueOf(dialogFragment.getSelectedValue(TYPE_ITEM_HUMI));
                    if (minTemp < UiUtils.TempHum.getDisplayTemp(100)) {
                        // 最小温度被移动到大于等于最大温度时，最大温度需要+1
                        if (minTemp >= maxTemp) {
                            dialogFragment.notifyDataChanged(TYPE_ITEM_HUMI,
                                    String.valueOf(minTemp + 1));
                        }
                    }else {
                        // 最小温度到达可选上限时，最小温度回退1，最大温度取上限值
                        dialogFragment.notifyDataChanged(TYPE_ITEM_TEMP, String.valueOf(minTemp - 1));
                        dialogFragment.notifyDataChanged(TYPE_ITEM_HUMI, String.valueOf(minTemp));
                    }
                }else if (type == TYPE_ITEM_HUMI) {
                    // 最大温度
                    int minTemp = Integer.valueOf(dialogFragment.getSelectedValue(TYPE_ITEM_TEMP));
                    int maxTemp = Integer.valueOf(curValue);
                    // Mirror rule for the maximum wheel. For example, with the minimum at 20,
                    // scrolling the maximum to 15 pulls the minimum to 14. At the bottom value B,
                    // the maximum moves to B+1 and the minimum to B.
                    if (maxTemp > UiUtils.TempHum.getDisplayTemp(0)) {
                        // 最大温度被移动到小于等于最小温度时，最小温度需要-1
                        if (maxTemp <= minTemp) {
                            dialogFragment.notifyDataChanged(TYPE_ITEM_TEMP, String.valueOf(maxTemp - 1));
                        }
                    }else {
                        // 最大温度到达可选下限时，最大温度前进1，最小温度取下限值
                        dialogFragment.notifyDataChanged(TYPE_ITEM_HUMI, String.valueOf(maxTemp + 1));
                        dialogFragment.notifyDataChanged(TYPE_ITEM_TEMP, String.valueOf(maxTemp));
                    }
                }
            }

        });


        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without ADMIN permission the chosen values are dropped and a refresh is
                // requested instead. Integer.valueOf throws on a non-numeric selection, and the
                // catch below only prints the trace.
                try {
                    // 确定按钮点击后，未认证则直接刷新
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return ;
                    }
                    // 设置最大温度
                    int maxTemp = Integer.valueOf(dialogFragment.getSelectedValue(TYPE_ITEM_HUMI));
                    // Both the display value and the Celsius byte are written, so getTempDesc
                    // shows the new limit when the row is refreshed.
                    mClibAlarmRange.mUiTempMax = maxTemp;
                    mClibAlarmRange.setAlarmTempMax((byte) UiUtils.TempHum.getCentTempValue(maxTemp));
                    // 设置最小温度
                    int minTemp = Integer.valueOf(dialogFragment.getSelectedValue(TYPE_ITEM_TEMP));
                    mClibAlarmRange.mUiTempMin = minTemp;
                    mClibAlarmRange.setAlarmTempMin((byte) UiUtils.TempHum.getCentTempValue(minTemp));
                    // 触发事件
                    mCmdHandler.onHappened(TYPE_ITEM_TEMP, null);
                    // 刷新当前数据项
                    refreshThisDataUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        // Tapping outside the dialog does not close it; only OK or cancel do.
        dialogFragment.setTouchCancelEnable(false);

        dialogFragment.show(mBaseFragment);
    }

    /**
     * 显示选择湿度的对话框
     */
    private void showChoseHumiDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.tmhm_hum_alarm_setting), null);

        // As in the temperature dialog, id TYPE_ITEM_TEMP is the minimum wheel and TYPE_ITEM_HUMI
        // the maximum. The stored humidity is used directly as a wheel position, while the
        // listener and the OK handler parse the selected text as the humidity number.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(TYPE_ITEM_TEMP);
        item.label(UiUtils.TempHum.getHumUnit());
        item.setDataSource(UiUtils.TempHum.getHumidityList());
        item.currentIndex(mClibAlarmRange.getAlarmHumiMin());
        item.wheelDesc(ThemeManager.getString(R.string.tmhm_alarm_setting_min));
        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(TYPE_ITEM_HUMI);
        item1.label(UiUtils.TempHum.getHumUnit());
        item1.setDataSource(UiUtils.TempHum.getHumidityList());
        item1.currentIndex(mClibAlarmRange.getAlarmHumiMax());
        item1.wheelDesc(ThemeManager.getString(R.string.tmhm_alarm_setting_max));
        dialogFragment.addItems(item, item1);

        dialogFragment.setWheelListener(new WheelDialogFragment.OnDefaultWheelListener() {
            @Override
            public void onScrollFinish(int type, String curValue, int index) {
                // Keeps the minimum humidity strictly below the maximum within 0 to 100. For
                // example, with the maximum at 60, scrolling the minimum to 70 moves the maximum
                // to 71; a minimum of 100 becomes 99, with the maximum set to 100.
                if (type == TYPE_ITEM_TEMP) {
                    // 最小湿度
                    int maxHumi = Integer.valueOf(dialogFragment.getSelectedValue(TYPE_ITEM_HUMI));
                    int minHumi = Integer.valueOf(curValue);
                    if (minHumi < 100) {
                        // 最小湿度被移动到大于等于最大湿度时，最大湿度需要+1
                        if (minHumi >= maxHumi) {
                            dialogFragment.notifyDataChanged(TYPE_ITEM_HUMI,
                                    String.valueOf(minHumi + 1));
                        }
                    }else {
                        // 最小湿度到达100时，最小湿度回退1，最大湿度取100
                        dialogFragment.notifyDataChanged(TYPE_ITEM_TEMP, String.valueOf(minHumi - 1));
                        dialogFragment.notifyDataChanged(TYPE_ITEM_HUMI, String.valueOf(minHumi));
                    }
                }else if (type == TYPE_ITEM_HUMI) {
                    // 最大湿度
                    int minHumi = Integer.valueOf(dialogFragment.getSelectedValue(TYPE_ITEM_TEMP));
                    int maxHumi = Integer.valueOf(curValue);
                    // Mirror rule: scrolling the maximum to or below the minimum pulls the minimum
                    // to maximum - 1. A maximum of 0 becomes 1, with the minimum set to 0.
                    if (maxHumi > 0) {
                        // 最大湿度被移动到小于等于最小湿度时，最小湿度需要-1
                        if (maxHumi <= minHumi) {
                            dialogFragment.notifyDataChanged(TYPE_ITEM_TEMP, String.valueOf(maxHumi - 1));
                        }
                    }else {
                        // 最大湿度到达0时，最大湿度前进1，最小湿度取0
                        dialogFragment.notifyDataChanged(TYPE_ITEM_HUMI, String.valueOf(maxHumi + 1));
                        dialogFragment.notifyDataChanged(TYPE_ITEM_TEMP, String.valueOf(maxHumi));
                    }
                }
            }
        });

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // 确定按钮点击后，未认证则直接刷新
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return ;
                    }
                    // Humidity needs no unit conversion, so the parsed numbers go straight into
                    // the range as bytes, minimum first and then maximum.
                    int minHumi = Integer.valueOf(dialogFragment.getSelectedValue(TYPE_ITEM_TEMP));
                    int maxHumi = Integer.valueOf(dialogFragment.getSelectedValue(TYPE_ITEM_HUMI));
                    mClibAlarmRange.setAlarmHumiMin((byte)minHumi);
                    mClibAlarmRange.setAlarmHumiMax((byte)maxHumi);
                    // 触发事件
                    mCmdHandler.onHappened(TYPE_ITEM_HUMI, null);
                    // 刷新当前数据项
                    refreshThisDataUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setTouchCancelEnable(false);

        dialogFragment.show(mBaseFragment);
    }

    /**
     * 显示告警周期的选择对话框
     */
    private void showChosePeriodDialog() {

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.tmhm_time_alarm_setting), null);

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(TYPE_ITEM_TEMP_ENABLE);
        item.setDataSource(SysUtils.Arrays.asList(ThemeManager.getStringArray(R.array.tmhm_alarm_items)));
        // indexOf gives -1 when the stored period is not one of the four choices.
        item.currentIndex(mPeriodValues.indexOf(mClibAlarmRange.getAlarmPeriod()));

        dialogFragment.addItems(item);

        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 确定按钮点击后，未认证则直接刷新
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                    return ;
                }

                // The bounds check skips the write for any position outside mPeriodValues, so such
                // a selection changes nothing.
                int index = dialogFragment.getSelectedIndex(TYPE_ITEM_TEMP_ENABLE);
                if (index >= 0 && index < mPeriodValues.size()) {
                    int newPeriod = mPeriodValues.get(index);
                    // Stored in minutes; for example, position 2 gives 180.
                    mClibAlarmRange.setAlarmPeriod(newPeriod);
                    // 触发事件
                    mCmdHandler.onHappened(TYPE_ITEM_PERIOD, null);
                    // 刷新当前数据项
                    refreshThisDataUi();
                }
            }
        });

        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setTouchCancelEnable(false);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * Builds the temperature summary from the display fields. Both limits give e.g. "18U ~ 30U",
     * where U is the unit text. A single limit gives the max or min label, a colon and the value,
     * and no limit gives an empty string.
     */
    private String getTempDesc() {
        StringBuilder builder = new StringBuilder();
        if (mClibAlarmRange.hasSetTempMax() && mClibAlarmRange.hasSetTempMin()) {
            builder.append(mClibAlarmRange.mUiTempMin);
            builder.append(UiUtils.TempHum.getTempUnit());
            builder.append(" ~ ");
            builder.append(mClibAlarmRange.mUiTempMax);
            builder.append(UiUtils.TempHum.getTempUnit());
        }else if (mClibAlarmRange.hasSetTempMax()) {
            builder.append(ThemeManager.getString(R.string.tmhm_alarm_setting_max));
            builder.append(": ");
            builder.append(mClibAlarmRange.mUiTempMax);
            builder.append(UiUtils.TempHum.getTempUnit());
        }else if (mClibAlarmRange.hasSetTempMin()) {
            builder.append(ThemeManager.getString(R.string.tmhm_alarm_setting_min));
            builder.append(": ");
            builder.append(mClibAlarmRange.mUiTempMin);
            builder.append(UiUtils.TempHum.getTempUnit());
        }
        return builder.toString();
    }

    /**
     * Same layout as getTempDesc, except that humidity values come straight from the range and
     * each one is formatted by getHumDesc.
     */
    private String getHumiDesc() {
        StringBuilder builder = new StringBuilder();
        if (mClibAlarmRange.hasSetHumiMax() && mClibAlarmRange.hasSetHumiMin()) {
            builder.append(UiUtils.TempHum.getHumDesc(mClibAlarmRange.getAlarmHumiMin()));
            builder.append(" ~ ");
            builder.append(UiUtils.TempHum.getHumDesc(mClibAlarmRange.getAlarmHumiMax()));
        }else if (mClibAlarmRange.hasSetHumiMax()) {
            builder.append(ThemeManager.getString(R.string.tmhm_alarm_setting_max));
            builder.append(": ");
            builder.append(UiUtils.TempHum.getHumDesc(mClibAlarmRange.getAlarmHumiMax()));
        }else if (mClibAlarmRange.hasSetHumiMin()) {
            builder.append(ThemeManager.getString(R.string.tmhm_alarm_setting_min));
            builder.append(": ");
            builder.append(UiUtils.TempHum.getHumDesc(mClibAlarmRange.getAlarmHumiMin()));
        }
        return builder.toString();
    }

    /**
     * Returns a label only for the four known periods, built from a number plus a unit string; for
     * example, 180 minutes gives 3 followed by the hours text. An invalid or unlisted period
     * yields an empty string, which doCmdAction treats as the cue to reset the period.
     */
    private String getAlarmPeriodDesc() {
        if (!mClibAlarmRange.isAlarmPeriodValid()) {
            return "";
        }

        int period = mClibAlarmRange.getAlarmPeriod();
        if (period == PERIOD_5_MIN) {
            return PERIOD_5_MIN + ThemeManager.getString(R.string.fmwk_timeformat_mins_full);
        }else if (period == PERIOD_1_HOUR) {
            return 1 + ThemeManager.getString(R.string.fmwk_timeformat_hours_full);
        }else if (period == PERIOD_3_HOUR) {
            return 3 + ThemeManager.getString(R.string.fmwk_timeformat_hours_full);
        }else if (period == PERIOD_1_DAY) {
            return 1 + ThemeManager.getString(R.string.fmwk_timeformat_days);
        }
        return "";
    }

    /**
     * Handles every row type, not only the period row: toggles are applied here, while the
     * threshold and period rows open their dialogs.
     */
    private class PeriodOnClickListener implements View.OnClickListener {


        private int mType;
        private PeriodOnClickListener(int type) {
            mType = type;
        }
        @Override
        public void onClick(View v) {
            switch (mType) {
                // Toggles write immediately after the ADMIN check; without permission, a refresh
                // is requested instead of a change. A view that is not a CheckBox counts as
                // unchecked.
                case TYPE_ITEM_TEMP_ENABLE: {
                    // 温度告警使能
                    // 未认证，直接刷新
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return ;
                    }
                    // 取得选中状态
                    boolean check = v instanceof CheckBox && ((CheckBox) v).isChecked();
                    // 设置温度使能状态
                    mClibAlarmRange.setAlarmTempEnable(check);
                    // 触发事件
                    mCmdHandler.onHappened(TYPE_ITEM_TEMP_ENABLE, check);
                }
                break;
                case TYPE_ITEM_TEMP:
                    // 温度阈值
                    showChoseTempDialog();
                    break;
                case TYPE_ITEM_HUMI:
                    // 湿度阈值
                    showChoseHumiDialog();
                    break;
                case TYPE_ITEM_HUMI_ENABLE: {
                    // 湿度告警使能
                    // 未认证，直接刷新
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        mCmdHandler.doRefreshNow();
                        return ;
                    }
                    // 取得选中状态
                    boolean check = v instanceof CheckBox && ((CheckBox) v).isChecked();
                    // 设置湿度使能状态
                    mClibAlarmRange.setAlarmHumiEnable(check);
                    // 触发事件
                    mCmdHandler.onHappened(TYPE_ITEM_HUMI_ENABLE, check);
                }
                break;
                case TYPE_ITEM_PERIOD:
                    // 告警周期
                    showChosePeriodDialog();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean doCmdAction(int cmdStat, Object param) {
        // For the five alarm row types, the whole range is sent to the device, not only the field
        // that changed. The steps run in order: the default period is filled in first, then both
        // temperatures are converted from the mUi fields back to Celsius, and then
        // configAlarmRange runs. The method returns true only when the device reports error code
        // 0; any other code shows a failure toast. Other command codes go to the base class.
        switch (cmdStat) {
            case TYPE_ITEM_TEMP:
            case TYPE_ITEM_TEMP_ENABLE:
            case TYPE_ITEM_HUMI:
            case TYPE_ITEM_HUMI_ENABLE:
            case TYPE_ITEM_PERIOD: {

                // 告警周期无效时默认使用5分钟
                String periodDesc = getAlarmPeriodDesc();
                // An empty description means the period is invalid or not one of the four choices,
                // so it is reset to 5 minutes before sending.
                if (SysUtils.Text.isEmpty(periodDesc)) {
                    mClibAlarmRange.setAlarmPeriod(5);
                }

                // 将显示温度转回设备温度
                transferAlarmTemp(false);
                Log.Fragment.i(mClibAlarmRange.toString());
                int errCode = mTempHumiSlave.configAlarmRange(mClibAlarmRange);
                if (errCode != 0) {
                    AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_fail));
                }
                return errCode == 0;
            }

            default:
                return super.doCmdAction(cmdStat, param);
        }
    }
}
