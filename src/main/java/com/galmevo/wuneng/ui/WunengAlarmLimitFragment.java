/*
 * Lets an admin edit a device's alarm limits. There are four groups (power, voltage, temperature
 * and humidity), and each has an enable flag plus a maximum and a minimum. initDatas fetches the
 * limit object from the device found by mHandle and copies its Celsius temperatures into
 * display-unit fields. refreshPageUi turns that object into list rows. Check rows and value-row
 * dialogs write straight into the same mAlarmLimit instance, so every edit stays in memory until
 * Save. Save converts the temperatures back to Celsius and sends the whole object in one
 * ctrlAlarmLimit call.
 */
package com.galmevo.wuneng.ui;

import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolder;
import com.galmevo.view.recyview.PaddingItemDecoration;
import com.galmevo.view.recyview.SimpleAdapterHelper;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleLineData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.dev.WunengS8Dev;

import java.util.ArrayList;
import java.util.List;

public class WunengAlarmLimitFragment extends BaseListFragment {
    /**
     * Row identifiers shared by the check row and the value row of one limit; both
     * LimitOnClickListener and showChoseDialog switch on them to pick the field to touch.
     */
    private static final int TYPE_POWER_MAX = 1;
    private static final int TYPE_POWER_MIN = 2;
    private static final int TYPE_VOLT_MAX = 3;
    private static final int TYPE_VOLT_MIN = 4;
    private static final int TYPE_TEMP_MAX = 5;
    private static final int TYPE_TEMP_MIN = 6;
    private static final int TYPE_HUMI_MAX = 7;
    private static final int TYPE_HUMI_MIN = 8;

    /**
     * LIMIT_STEP is the wheel step for temperature and humidity, while power and voltage use their
     * own coarser steps; the MAX/MIN values also bound the text shown by the get*Desc helpers.
     */
    public final static short LIMIT_STEP = 1;
    public final static short LIMIT_MIN = 0;
    public final static short LIMIT_MAX_POWER = 5000;
    public final static short LIMIT_STEP_POWER = 100;
    public final static short LIMIT_MAX_VOLT = 500;
    public final static short LIMIT_STEP_VOLT = 10;
    public final static short LIMIT_MAX_HUMI = 100;
    public final static short LIMIT_MIN_TEMP = -40;
    public final static short LIMIT_MAX_TEMP = 120;

    private WunengS8Dev mWunengS8Dev;
    private ClibWunengAlarmLimit mAlarmLimit;

    /**
     * Puts the device handle and a boolean flag into the fragment arguments and starts this
     * fragment inside SimpleActivity, using the caller's context.
     */
    public static void showThisPage(BaseFragment currFrag, int handle) {
        Bundle args = new Bundle();
        args.putInt("bf.k.handle", handle);
        args.putBoolean("bf.k.st", true);
        SimpleActivity.startFragment(currFrag.getContext(), WunengAlarmLimitFragment.class, args);
    }

    @Override
    protected void initField() {
        mCtrlBarHelper.setTitle(ThemeManager.getString(R.string.wung_alarm_limit_title));
        setAdapter(SimpleAdapterHelper.recyclerAdapter());
        // Indents the row separators by the 10 dimen; isSameHolder returns false whenever either
        // neighbour is a text holder.
        setItemDecoration(new PaddingItemDecoration(getContext()) {
            @Override
            protected int getLPadding() {
                return ThemeManager.getDimens(R.dimen.fmwk_dimen_10);
            }

            @Override
            protected boolean isSameHolder(BaseHolder<?> itemHolder, RecyclerView.ViewHolder holder) {
                // 文本数据不需要分割线
                return !(itemHolder instanceof SimpleTextData.SimpleTextHolder)
                        && !(holder instanceof SimpleTextData.SimpleTextHolder);
            }
        });
        mCtrlBarHelper.addRightTextButton(R.string.bsvw_comm_save, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-admin tap returns here with nothing sent and the edits still in memory.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                handleAlarmLimitSave();
            }
        });
    }

    /**
     * Converts the display temperatures back to Celsius first, because the device object must
     * carry Celsius bytes when it is sent. A return of 0 closes the page. Any other value shows a
     * failure toast and leaves the page open; the mUi fields are untouched, so a second Save
     * converts them again.
     */
    private void handleAlarmLimitSave() {
        transferTempByUnit(false);
        int ret = mWunengS8Dev.ctrlAlarmLimit(mAlarmLimit);
        if (0 == ret) {
            finish();
        } else {
            AlertToast.showAlert(this, ThemeManager.getString(R.string.bsvw_comm_fail));
        }
    }

    /**
     * 转换温度显示(摄氏/华式单位)
     * @param isDisplay 是否显示转换
     */
    private void transferTempByUnit(boolean isDisplay) {
        if (mAlarmLimit == null) {
            return;
        }

        if (isDisplay) {
            mAlarmLimit.mUiTempMaxValue = UiUtils.TempHum.getDisplayTemp(mAlarmLimit.getTempMaxValue());
            mAlarmLimit.mUiTempMinValue = UiUtils.TempHum.getDisplayTemp(mAlarmLimit.getTempMinValue());
        } else {
            mAlarmLimit.setTempMaxValue((byte)
                    UiUtils.TempHum.getCentTempValue(mAlarmLimit.mUiTempMaxValue));
            mAlarmLimit.setTempMinValue((byte)
                    UiUtils.TempHum.getCentTempValue(mAlarmLimit.mUiTempMinValue));
        }
    }

    @Override
    protected boolean initDatas() {
        // mAlarmLimit stays null when the handle yields no device, a device of another type, or no
        // limit data, and the false return then reports the page as unusable.
        BaseDev dev = UiShareData.sApiFactory.getDev(mHandle);
        if (dev instanceof WunengS8Dev) {
            mWunengS8Dev = (WunengS8Dev) dev;
            mAlarmLimit = mWunengS8Dev.getAlarmLimit();
            // Must run right after loading, because refreshPageUi and the dialogs read only the
            // mUi temperature fields.
            transferTempByUnit(true);
        }

        return mAlarmLimit != null;
    }

    @Override
    public void refreshPageUi() {
        super.refreshPageUi();

        // Each of the four groups is built in the same order: a gray divider, the max check row,
        // the max value row, the min check row and the min value row. That gives 20 rows in total.
        List listDatas = new ArrayList<>();
        // 功率上限
        listDatas.add(buildDivideData());
        listDatas.add(buildCheckData(R.string.wung_limit_power_max, mAlarmLimit.isPowerMaxEnable(),
                TYPE_POWER_MAX));
        EnhSimpleNextData nextData = buildNextData(R.string.wung_limit_max_value,
                getPowerDesc(mAlarmLimit.getPowerMaxValue()), TYPE_POWER_MAX);
        // value is the wheel's starting position when the dialog opens, so it must hold the same
        // number the row describes.
        nextData.value = mAlarmLimit.getPowerMaxValue();
        listDatas.add(nextData);
        // 功率下限
        listDatas.add(buildCheckData(R.string.wung_limit_power_min, mAlarmLimit.isPowerMinEnable(),
                TYPE_POWER_MIN));
        nextData = buildNextData(R.string.wung_limit_min_value,
                getPowerDesc(mAlarmLimit.getPowerMinValue()), TYPE_POWER_MIN);
        nextData.value = mAlarmLimit.getPowerMinValue();
        listDatas.add(nextData);
        // 电压上限
        listDatas.add(buildDivideData());
        listDatas.add(buildCheckData(R.string.wung_limit_volt_max, mAlarmLimit.isVoltMaxEnable(),
                TYPE_VOLT_MAX));
        nextData = buildNextData(R.string.wung_limit_max_value,
                getVoltDesc(mAlarmLimit.getVoltMaxValue()), TYPE_VOLT_MAX);
        nextData.value = mAlarmLimit.getVoltMaxValue();
        listDatas.add(nextData);
        // 电压下限
        listDatas.add(buildCheckData(R.string.wung_limit_volt_min, mAlarmLimit.isVoltMinEnable(),
                TYPE_VOLT_MIN));
        nextData = buildNextData(R.string.wung_limit_min_value,
                getVoltDesc(mAlarmLimit.getVoltMinValue()), TYPE_VOLT_MIN);
        nextData.value = mAlarmLimit.getVoltMinValue();
        listDatas.add(nextData);
        // 温度上限
        listDatas.add(buildDivideData());
        listDatas.add(buildCheckData(R.string.wung_limit_temp_max, mAlarmLimit.isTempMaxEnable(),
                TYPE_TEMP_MAX));
        nextData = buildNextData(R.string.wung_limit_max_value,
                getTempDesc(mAlarmLimit.mUiTempMaxValue), TYPE_TEMP_MAX);
        // Temperature rows carry the display-unit value, not the stored Celsius byte, so the wheel
        // and the validation both work in the user's unit.
        nextData.value = mAlarmLimit.mUiTempMaxValue;
        listDatas.add(nextData);
        // 温度下限
        listDatas.add(buildCheckData(R.string.wung_limit_temp_min, mAlarmLimit.isTempMinEnable(),
                TYPE_TEMP_MIN));
        nextData = buildNextData(R.string.wung_limit_min_value,
                getTempDesc(mAlarmLimit.mUiTempMinValue), TYPE_TEMP_MIN);
        nextData.value = mAlarmLimit.mUiTempMinValue;
        listDatas.add(nextData);
        // 湿度上限
        listDatas.add(buildDivideData());
        listDatas.add(buildCheckData(R.string.wung_limit_humi_max, mAlarmLimit.isHumiMaxEnable(),
                TYPE_HUMI_MAX));
        nextData = buildNextData(R.string.wung_limit_max_value,
                getHumiDesc((short) mAlarmLimit.getHumiMaxValue()), TYPE_HUMI_MAX);
        nextData.value = mAlarmLimit.getHumiMaxValue();
        listDatas.add(nextData);
        // 湿度下限
        listDatas.add(buildCheckData(R.string.wung_limit_humi_min, mAlarmLimit.isHumiMinEnable(),
                TYPE_HUMI_MIN));
        nextData = buildNextData(R.string.wung_limit_min_value,
                getHumiDesc((short) mAlarmLimit.getHumiMinValue()), TYPE_HUMI_MIN);
        nextData.value = mAlarmLimit.getHumiMinValue();
        listDatas.add(nextData);
        // Replaces the whole list; later dialog edits update single rows through notifyDataChanged
        // instead of calling this again.
        updateListDatas(listDatas);
    }

    /**
     * Spacer row that separates the groups, 20 dimen high with a gray background.
     */
    private SimpleLineData buildDivideData() {
        SimpleLineData data = new SimpleLineData();
        data.setLineHeightPx(ThemeManager.getDimens(R.dimen.fmwk_dimen_20));
        data.setBgColorRid(R.color.comm_grayest);
        return data;
    }

    /**
     * extraType lets the single shared mNextItemClickListener tell the eight value rows apart.
     */
    private EnhSimpleNextData buildNextData(@StringRes int titleRes, String rightStr, int type) {
        EnhSimpleNextData data = new EnhSimpleNextData();
        data.title = ThemeManager.getString(titleRes);
        data.rightDesc = rightStr;
        data.extraType = type;
        data.mItemClickListener = mNextItemClickListener;
        return data;
    }

    private SimpleCheckData buildCheckData(@StringRes int titleRes, boolean checked, int type) {
        SimpleCheckData data = new SimpleCheckData();
        data.title = ThemeManager.getString(titleRes);
        data.checked = checked;
        // Each check row gets its own listener instance holding its type, unlike the value rows,
        // which share one listener.
        data.checkListener = new LimitOnClickListener(type);
        return data;
    }

    private IItemClickListener<EnhSimpleNextData> mNextItemClickListener =
            new IItemClickListener<EnhSimpleNextData>() {
        @Override
        public void onItemClick(View v, EnhSimpleNextData data) {
            showChoseDialog(data);
        }
    };

    /**
     * The wheel item is built with index 2, and the OK handler reads getSelectedValue(2), so both
     * numbers must change together. Each min wheel ends one step below the absolute maximum and
     * each max wheel starts one step above the floor. For power, the min wheel is given 0..4900
     * and the max wheel 100..5000, both in steps of 100, so a min can always stay below a max.
     */
    private void showChoseDialog(final EnhSimpleNextData nextData) {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                String.valueOf(nextData.title), "");
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        // The current value is passed as a string, so it only lines up with an entry when it is
        // one of the wheel's step values.
        item.currentValue(String.valueOf(nextData.value));
        switch (nextData.extraType) {
            case TYPE_POWER_MIN:
                item.setDataSource(SysUtils.Arrays.getNumValues(LIMIT_MIN,
                        LIMIT_MAX_POWER - LIMIT_STEP_POWER, LIMIT_STEP_POWER));
                item.label("W");
                break;

            case TYPE_POWER_MAX:
                item.setDataSource(SysUtils.Arrays.getNumValues(LIMIT_MIN + LIMIT_STEP_POWER,
                        LIMIT_MAX_POWER, LIMIT_STEP_POWER));
                item.label("W");
                break;

            case TYPE_VOLT_MIN:
                item.setDataSource(SysUtils.Arrays.getNumValues(LIMIT_MIN,
                        LIMIT_MAX_VOLT - LIMIT_STEP_VOLT, LIMIT_STEP_VOLT));
                item.label("V");
                break;

            case TYPE_VOLT_MAX:
                item.setDataSource(SysUtils.Arrays.getNumValues(LIMIT_MIN + LIMIT_STEP_VOLT,
                        LIMIT_MAX_VOLT, LIMIT_STEP_VOLT));
                item.label("V");
                break;

            case TYPE_HUMI_MIN:
                item.setDataSource(SysUtils.Arrays.getNumValues(LIMIT_MIN,
                        LIMIT_MAX_HUMI - LIMIT_STEP, LIMIT_STEP));
                item.label(UiUtils.TempHum.getHumUnit());
                break;

            case TYPE_HUMI_MAX:
                item.setDataSource(SysUtils.Arrays.getNumValues(LIMIT_MIN + LIMIT_STEP,
                        LIMIT_MAX_HUMI, LIMIT_STEP));
                item.label(UiUtils.TempHum.getHumUnit());
                break;

            case TYPE_TEMP_MIN: {
                // The Celsius bounds -40 and 119 are converted into the display unit before
                // building the list, so the entries match the mUi values they are compared with.
                int tempFrom = UiUtils.TempHum.getDisplayTemp(LIMIT_MIN_TEMP);
                int tempEnd = UiUtils.TempHum.getDisplayTemp(LIMIT_MAX_TEMP - LIMIT_STEP);
                item.setDataSource(UiUtils.TempHum.getCentTempList(tempFrom, tempEnd));
                item.label(UiUtils.TempHum.getTempUnit());
                break;
            }

            case TYPE_TEMP_MAX: {
                int tempFrom = UiUtils.TempHum.getDisplayTemp(LIMIT_MIN_TEMP + LIMIT_STEP);
                int tempEnd = UiUtils.TempHum.getDisplayTemp(LIMIT_MAX_TEMP);
                item.setDataSource(UiUtils.TempHum.getCentTempList(tempFrom, tempEnd));
                item.label(UiUtils.TempHum.getTempUnit());
                break;
            }

            // An unknown type leaves the item with no data source or label.
            default:
                break;
        }
        dialogFragment.addItems(item);
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSelect = dialogFragment.getSelectedValue(2);
                // An empty selection closes nothing and changes nothing.
                if (SysUtils.Text.isEmpty(strSelect)) {
                    return;
                }

                // The wheel entries are whole numbers, which Short.valueOf parses; every listed
                // bound fits in a short.
                short limitvalue = Short.valueOf(strSelect);
                String limitDesc = null;
                switch (nextData.extraType) {
                    case TYPE_POWER_MAX:
                        // Each max must be strictly greater than the current min of the same
                        // group, and each min strictly smaller than its max. For example, with the
                        // power min at 300, picking 300 for the max is rejected with an alert and
                        // the model is left unchanged.
                        if (limitvalue <= mAlarmLimit.getPowerMinValue()) {
                            showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                            return;
                        }
                        mAlarmLimit.setPowerMaxValue(limitvalue);
                        limitDesc = getPowerDesc(limitvalue);
                        break;

                    case TYPE_POWER_MIN:
                        if (limitvalue >= mAlarmLimit.getPowerMaxValue()) {
                            showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                            return;
                        }
                        mAlarmLimit.setPowerMinValue(limitvalue);
                        limitDesc = getPowerDesc(limitvalue);
                        break;

                    case TYPE_VOLT_MAX:
                        if (limitvalue <= mAlarmLimit.getVoltMinValue()) {
                            showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                            return;
                        }
                        mAlarmLimit.setVoltMaxValue(limitvalue);
                        limitDesc = getVoltDesc(limitvalue);
                        break;

                    case TYPE_VOLT_MIN:
                        if (limitvalue >= mAlarmLimit.getVoltMaxValue()) {
                            showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                            return;
                        }
                        mAlarmLimit.setVoltMinValue(limitvalue);
                        limitDesc = getVoltDesc(limitvalue);
                        break;

                    case TYPE_HUMI_MAX:
                        if (limitvalue <= mAlarmLimit.getHumiMinValue()) {
                            showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                            return;
                        }
                        // Humidity stays within 0..100, so narrowing to byte keeps the value
                        // intact.
                        mAlarmLimit.setHumiMaxValue((byte) limitvalue);
                        limitDesc = getHumiDesc(limitvalue);
                        break;

                    case TYPE_HUMI_MIN:
                        if (limitvalue >= mAlarmLimit.getHumiMaxValue()) {
                            showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                            return;
                        }
                        mAlarmLimit.setHumiMinValue((byte) limitvalue);
                        limitDesc = getHumiDesc(limitvalue);
                        break;

                    case TYPE_TEMP_MIN:
                        // Temperature is checked and stored in display units; conversion to
                        // Celsius happens only at Save.
                        if (limitvalue >= mAlarmLimit.mUiTempMaxValue) {
                            showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                            return;
                        }
                        mAlarmLimit.mUiTempMinValue = limitvalue;
                        limitDesc = getTempDesc(limitvalue);
                        break;

                    case TYPE_TEMP_MAX:
                        if (limitvalue <= mAlarmLimit.mUiTempMinValue) {
                            showAlert(ThemeManager.getString(R.string.wung_limit_invalid));
                            return;
                        }
                        mAlarmLimit.mUiTempMaxValue = limitvalue;
                        limitDesc = getTempDesc(limitvalue);
                        break;

                    // limitDesc stays null here, so the row below is left as it was.
                    default:
                        break;
                }
                if (!SysUtils.Text.isEmpty(limitDesc)) {
                    // Updating value as well as the text makes the next dialog for this row open
                    // at the newly chosen number.
                    nextData.rightDesc = limitDesc;
                    nextData.value = limitvalue;
                    nextData.notifyDataChanged();
                }
            }
        });
        dialogFragment.show(this);
    }

    /**
     * The value is passed through limitValue with bounds 0 and 5000 before W is appended; the
     * stored limit is not changed by this.
     */
    private String getPowerDesc(short power) {
        return String.valueOf(BsLogicUtils.Business
                .limitValue(LIMIT_MIN, LIMIT_MAX_POWER, power)) + "W";
    }

    private String getVoltDesc(short volt) {
        return String.valueOf(BsLogicUtils.Business
                .limitValue(LIMIT_MIN, LIMIT_MAX_VOLT, volt)) + "V";
    }

    /**
     * Static so it can be called without an instance; it uses the 0..100 bounds and the humidity
     * unit from UiUtils.
     */
    public static String getHumiDesc(short humi) {
        return String.valueOf(BsLogicUtils.Business
                .limitValue(LIMIT_MIN, LIMIT_MAX_HUMI, humi))
                + UiUtils.TempHum.getHumUnit();
    }

    /**
     * The floor and ceiling are -40 and 120 Celsius converted into the display unit, so showTemp
     * must already be in that unit, as the mUi fields are.
     */
    public static String getTempDesc(int showTemp) {
        int floor = UiUtils.TempHum.getDisplayTemp(LIMIT_MIN_TEMP);
        int ceiling = UiUtils.TempHum.getDisplayTemp((LIMIT_MAX_TEMP));
        return String.valueOf(BsLogicUtils.Business.limitValue(floor, ceiling, showTemp))
                + UiUtils.TempHum.getTempUnit();
    }

    /**
     * Maps a check row's click to the matching enable flag on mAlarmLimit, using the type captured
     * at build time. The change is only sent at Save.
     */
    private class LimitOnClickListener implements View.OnClickListener {
        private int mLimitType;
        private LimitOnClickListener(int type) {
            mLimitType = type;
        }

        @Override
        public void onClick(View v) {
            // Reads the CheckBox state after the click has toggled it; any other view type counts
            // as unchecked and so turns the limit off.
            boolean isChecked = isViewChecked(v);
            switch (mLimitType) {
                case TYPE_HUMI_MAX:
                    mAlarmLimit.setHumiMaxEnable(isChecked);
                    break;
                case TYPE_HUMI_MIN:
                    mAlarmLimit.setHumiMinEnable(isChecked);
                    break;
                case TYPE_POWER_MAX:
                    mAlarmLimit.setPowerMaxEnable(isChecked);
                    break;
                case TYPE_POWER_MIN:
                    mAlarmLimit.setPowerMinEnable(isChecked);
                    break;
                case TYPE_TEMP_MAX:
                    mAlarmLimit.setTempMaxEnable(isChecked);
                    break;
                case TYPE_TEMP_MIN:
                    mAlarmLimit.setTempMinEnable(isChecked);
                    break;
                case TYPE_VOLT_MAX:
                    mAlarmLimit.setVoltMaxEnable(isChecked);
                    break;
                case TYPE_VOLT_MIN:
                    mAlarmLimit.setVoltMinEnable(isChecked);
                    break;
                default:
                    break;
            }
        }

        private boolean isViewChecked(View view) {
            if (view instanceof CheckBox) {
                return ((CheckBox) view).isChecked();
            }

            return false;
        }
    }

    /**
     * extraType holds one of the TYPE_* constants. value is the row's current limit as an int, in
     * display units for temperature.
     */
    private static class EnhSimpleNextData extends SimpleNextData {
        private int extraType;
        private int value;
    }
}
