/*
 * Builds and edits the device's alarm-threshold settings page: low and high temperature, low and
 * high humidity, a noise maximum and a CO2 maximum. `initData` binds the `McbMul4Slave` and loads
 * thresholds from its info, except on the pass right after a local edit. `provideItemData` lists
 * one row per key, and a row tap opens a wheel whose range depends on the current values. On OK,
 * an admin-only check gates passing the wheel index to `mCmdHandler`. `doCmdAction` turns the
 * index back into a value, sends it to the device, marks the edit as local and asks the page to
 * redraw. Temperatures are stored in °C and only converted for display.
 */
package com.galmevo.mul4.ui.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.mul4.R;
import com.galmevo.mul4.data.ClibMcbMul4Threshold;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.dev.McbMul4Slave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class McbMul4SettingImpl extends DefaultDevSettingImpl {

    // temperature range in °C; the wheels show it in the user's unit
    private int                              MIN_TEMP                               = -40;
    private int                              MAX_TEMP                               = 85;
    public static final int                  MIN_WET                                    = 0;
    public static final int                  MAX_WET                                    = 100;
    /**
     * Noise wheel range in dB; wheel index 0 maps to 10 dB.
     */
    public static final int                  MIN_NOISE                               = 10;
    public static final int                  MAX_NOISE                               = 160;
    /**
     * CO2 range in ppm. With a step of 100, the wheel has 101 entries from 0 to 10000.
     */
    public static final int                  MIN_CO2                               = 0;
    public static final int                  MAX_CO2                               = 10000;
    // wheel step for all values except CO2
    private static final int                 DEF_MIN_STEP                           = 1;

    // wheel step for CO2
    private static final int                 DEF_CO2_MIN_STEP                         = 100;
    /**
     * Each key picks a row, its wheel range and its branch in `doCmdAction`.
     */
    private static final int                 KEY_CMD_LOW_TEMP                       = 1;
    private static final int                 KEY_CMD_HIGH_TEMP                      = 2;
    private static final int                 KEY_CMD_LOW_WET                        = 3;
    private static final int                 KEY_CMD_HIGH_WET                       = 4;
    private static final int                 KEY_CMD_NOISE                       = 5;
    private static final int                 KEY_CMD_CO2                       = 6;

    /** Set after a local change so the next initData keeps the edited values instead of reloading them. */
    private boolean                          mLocalRefersh;

    private McbMul4Slave            mMul4Slave;
    /**
     * Defaults that stay in use for any threshold type the device reports as missing or invalid;
     * temperatures are in °C.
     */
    private int mLowTemp = 0, mHighTemp = 33, mLowWet = 30, mHighWet = 90, mNoiseValue = 80, mCo2Value = 1000;

    /**
     * Returns false without touching state when the device is absent or not an `McbMul4Slave`. The
     * flag is cleared on every successful call, so only the first `initData` after an edit skips
     * the reload.
     */
    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        if (null == mBaseDev || !(mBaseDev instanceof McbMul4Slave)) {
            return false;
        }
        mMul4Slave = (McbMul4Slave)mBaseDev;

        if (!mLocalRefersh) {
            refreshData();
        }
        mLocalRefersh = false;

        return true;
    }

    /**
     * Loads the alarm thresholds from the device.
     */
    private void refreshData() {
        McbMul4Info mul4Info = mMul4Slave.getMul4Info();
        // Type 0 fills both temperature bounds, 2 both humidity bounds, 1 the noise limit and 3
        // the CO2 limit. Noise and CO2 use only the maximum.
        ClibMcbMul4Threshold threshold = mul4Info.findThresholdByType(0);
        if (null != threshold && threshold.isValid()) {
            mLowTemp = threshold.getThresholdMin();
            mHighTemp = threshold.getThresholdMax();
        }
        threshold = mul4Info.findThresholdByType(2);
        if (null != threshold && threshold.isValid()) {
            mLowWet = threshold.getThresholdMin();
            mHighWet = threshold.getThresholdMax();
        }
        threshold = mul4Info.findThresholdByType(1);
        if (null != threshold && threshold.isValid()) {
            mNoiseValue = threshold.getThresholdMax();
        }
        threshold = mul4Info.findThresholdByType(3);
        if (null != threshold && threshold.isValid()) {
            mCo2Value = threshold.getThresholdMax();
        }
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> list = new ArrayList<>();

        list.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_alarm), null, null));

        buildListItem(list, KEY_CMD_LOW_TEMP);
        buildListItem(list, KEY_CMD_HIGH_TEMP);
        buildListItem(list, KEY_CMD_LOW_WET);
        buildListItem(list, KEY_CMD_HIGH_WET);
        buildListItem(list, KEY_CMD_NOISE);
        buildListItem(list, KEY_CMD_CO2);

        list.addAll(buildCommDevInfoItems(mMul4Slave));

        return list;
    }

    /**
     * `data` must be an `Integer`; a null or other type makes the cast throw. Each branch adds the
     * index to the wheel's first entry. Example: CO2 index 10 gives 10 * 100 + 0 = 1000 ppm, and
     * noise index 70 gives 80 dB.
     */
    @Override
    public boolean doCmdAction(int key, Object data) {
        // data is the selected wheel index
        int value = (int) data;
        switch (key) {
            case KEY_CMD_LOW_TEMP: {
                // The low wheel starts at MIN_TEMP in the user's unit; the pick is kept in °C.
                mLowTemp = UiUtils.TempHum.getCentTempValue(value + UiUtils.TempHum.getDisplayTemp(MIN_TEMP));
                // The device call always takes the high and low temperature together, high first,
                // so the untouched bound is resent with its current value.
                mMul4Slave.tempDetectSetThreshold(mHighTemp, mLowTemp);
                break;
            }
            case KEY_CMD_HIGH_TEMP: {
                // The high wheel starts at the current low, in the user's unit.
                mHighTemp = UiUtils.TempHum.getCentTempValue(value + UiUtils.TempHum.getDisplayTemp(mLowTemp));
                mMul4Slave.tempDetectSetThreshold(mHighTemp, mLowTemp);
                break;
            }
            case KEY_CMD_LOW_WET: {
                mLowWet = value + MIN_WET;
                mMul4Slave.humDetectSetThreshold(mHighWet, mLowWet);
                break;
            }
            case KEY_CMD_HIGH_WET: {
                // This depends on `mLowWet` still matching the value the high wheel was built
                // from. Example: a low of 30 and index 5 give 35%.
                mHighWet = value + mLowWet;
                mMul4Slave.humDetectSetThreshold(mHighWet, mLowWet);
                break;
            }
            case KEY_CMD_NOISE: {
                mNoiseValue = value + MIN_NOISE;
                mMul4Slave.noiseDetectSetThreshold(mNoiseValue);
                break;
            }
            case KEY_CMD_CO2: {
                mCo2Value = value * DEF_CO2_MIN_STEP + MIN_CO2;
                mMul4Slave.co2DetectSetThreshold(mCo2Value);
                break;
            }
        }
        // Set before `refreshPageUi`, so the next `initData` keeps the values just picked instead
        // of reading them back from the device info.
        mLocalRefersh = true;

        if (null != mBaseFragment) {
            mBaseFragment.refreshPageUi();
        }
        return true;
    }

    /**
     * `key` is final so the click listener can capture it and route the tap to `onListItemClick`.
     */
    private void buildListItem(List<BaseHolderData> list, final int key) {
        BaseHolderData commListItem = buildNextItem(getListItemTitle(key),
                getListItemDesc(key), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onListItemClick(key);
            }
        });

        list.add(commListItem);
    }


    private void onListItemClick(int key) {

        switch (key) {
            case KEY_CMD_LOW_TEMP: {
                // The low-temperature wheel stops at the current high and the high wheel starts at
                // the current low, so picks from the wheels cannot make the two bounds cross.
                // Humidity follows the same rule.
                showWheel(UiUtils.TempHum.getDisplayTemp(MIN_TEMP), UiUtils.TempHum.getDisplayTemp(mHighTemp), DEF_MIN_STEP,
                        UiUtils.TempHum.getDisplayTemp(mLowTemp), key);
                break;
            }
            case KEY_CMD_HIGH_TEMP: {
                showWheel(UiUtils.TempHum.getDisplayTemp(mLowTemp), UiUtils.TempHum.getDisplayTemp(MAX_TEMP), DEF_MIN_STEP,
                        UiUtils.TempHum.getDisplayTemp(mHighTemp), key);
                break;
            }
            case KEY_CMD_LOW_WET: {
                showWheel(MIN_WET, mHighWet, DEF_MIN_STEP,
                        mLowWet, key);
                break;
            }
            case KEY_CMD_HIGH_WET: {
                showWheel(mLowWet, MAX_WET, DEF_MIN_STEP,
                        mHighWet, key);
                break;
            }
            case KEY_CMD_NOISE: {
                showWheel(MIN_NOISE, MAX_NOISE, DEF_MIN_STEP,
                        mNoiseValue, key);
                break;
            }
            case KEY_CMD_CO2: {
                showWheel(MIN_CO2, MAX_CO2, DEF_CO2_MIN_STEP,
                        mCo2Value, key);
                break;
            }
            default:
                break;
        }
    }

    private String getListItemTitle(int key) {
        String str = "";
        switch(key) {
            case KEY_CMD_LOW_TEMP: {
                str = ThemeManager.getString(R.string.mul4_temp_low);
                break;
            }
            case KEY_CMD_HIGH_TEMP: {
                str = ThemeManager.getString(R.string.mul4_temp_high);
                break;
            }
            case KEY_CMD_CO2: {
                str = ThemeManager.getString(R.string.mul4_co2_high);
                break;
            }
            case KEY_CMD_NOISE: {
                str = ThemeManager.getString(R.string.mul4_noise_high);
                break;
            }
            case KEY_CMD_LOW_WET: {
                str = ThemeManager.getString(R.string.mul4_hum_low);
                break;
            }
            case KEY_CMD_HIGH_WET: {
                str = ThemeManager.getString(R.string.mul4_hum_high);
                break;
            }
            default:break;
        }
        return str;
    }

    /**
     * Temperatures are converted to the user's unit before display, and other values are shown as
     * stored. Example: a noise limit of 80 gives "80dB". An unknown key gives "0" followed by an
     * empty unit.
     */
    private String getListItemDesc(int key) {
        int value = 0;
        switch (key) {
            case KEY_CMD_LOW_TEMP: {
                value = UiUtils.TempHum.getDisplayTemp(mLowTemp);
                break;
            }
            case KEY_CMD_HIGH_TEMP: {
                value = UiUtils.TempHum.getDisplayTemp(mHighTemp);
                break;
            }
            case KEY_CMD_CO2: {
                value = mCo2Value;
                break;
            }
            case KEY_CMD_NOISE:{
                value = mNoiseValue;
                break;
            }
            case KEY_CMD_LOW_WET:{
                value = mLowWet;
                break;
            }
            case KEY_CMD_HIGH_WET:{
                value = mHighWet;
                break;
            }
            default:break;
        }
        return value + getListItemUnit(key);
    }

    private String getListItemUnit(int key) {
        String str = "";
        switch (key) {
            case KEY_CMD_LOW_TEMP:
            case KEY_CMD_HIGH_TEMP:{
                str = UiUtils.TempHum.getTempUnit();
                break;
            }
            case KEY_CMD_LOW_WET:
            case KEY_CMD_HIGH_WET: {
                str = "%";
                break;
            }
            case KEY_CMD_NOISE: {
                str = "dB";
                break;
            }
            case KEY_CMD_CO2: {
                str = "ppm";
                break;
            }
        default:break;
        }
        return str;
    }

    /**
     * Builds the wheel entries from minValue to maxValue by step and preselects checkValue.
     */
    private void showWheel(int minValue, int maxValue, int step, int checkValue, int key) {

        // Integer division rounds the preselected value down to a multiple of the step. Example: a
        // CO2 limit of 1050 gives 1000.
        int baseValue = (checkValue / step) * step;
        ArrayList<String> dataSource = new ArrayList<String>();
        int current = 0;
        for (int value = minValue; value <= maxValue; value += step) {
            dataSource.add(value + getListItemUnit(key));
            if (value == baseValue) {
                // The formula gives the entry index only because every caller uses either step 1
                // or a minimum of 0. Example: CO2 gives 1000 / 100 - 0 = 10, and noise 80 with
                // step 1 gives 80 - 10 = 70. If no entry equals `baseValue`, the first entry stays
                // selected.
                current = value / step - minValue;
            }
        }
        // The loop adds nothing only when `minValue` is greater than `maxValue`; in that case no
        // dialog is shown.
        if (0 == dataSource.size()) {
            Log.Activity.e("wheel minvalue > maxvalue");
            return;
        }
        showValuePickDialog(dataSource, current, key);
    }

    /**
     * Shows the wheel dialog and passes the selected index to the command handler.
     */
    private void showValuePickDialog(ArrayList<String> dataSource, int current, final int key) {

        final WheelDialogFragment dialogFragment = //
                DialogFactory.buildWheelDialog(getListItemTitle(key), null);
        // Column id 2 is the same id read back with `getSelectedIndex(2)` when OK is pressed.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(dataSource);
        item.currentIndex(current);
        dialogFragment.addItems(item);

        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without admin permission, OK sends no command, so nothing changes.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                int checkedIndex = dialogFragment.getSelectedIndex(2);
                // Only the index travels onward; `doCmdAction` rebuilds the value from the same
                // wheel start and step.
                mCmdHandler.onHappened(key, checkedIndex);
            }
        });
        dialogFragment.show(mBaseFragment);
    }
}
