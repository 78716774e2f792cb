/*
 * Builds one of four device-setting pages for a six-sensor slave device, chosen by a style type
 * passed in the start bundle: gas alarm enable switches, harmful-gas enable switches, harmful-gas
 * alarm thresholds, or the noise alarm threshold. Each refresh rebuilds the whole list from the
 * device's current values, so page state such as which threshold rows are expanded lives in
 * fields. User changes go through a shared command handler, whose doAction maps an action key to a
 * device control call and rebuilds the page when that call returns 0. Device events received while
 * the page is resumed also trigger a rebuild through the same handler.
 */
package com.galmevo.multisensor6.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.BaseListFragment;
import com.galmevo.base.ui.ControlBarHelper;
import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.multisensor6.R;
import com.galmevo.multisensor6.dev.McbMul6Slave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.SimpleItemDecoration;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleTextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.KitEventHandler;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Device-backed settings list whose rows are rebuilt by refreshPageUi; it listens for device
 * events between onCompatResume and onCompatPause.
 */
public class McbMul6SettingFragment extends BaseListFragment implements KitEventHandler {
    /** 可燃气体 */
    public static final int TYPE_DANGEROUS_GAS = 1;
    /** 有害气体 */
    public static final int TYPE_HARMFUL_GAS = 2;
    /** 有害气体标准 */
    public static final int TYPE_HARMFUL_STANDARD = 3;
    /** 环境噪音标准 */
    public static final int TYPE_NOISE_STANDARD = 4;

    /** 可燃气体告警使能 */
    private static final int CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE = 1;
    /** 可燃烟气 */
    private static final int CTRL_KEY_DANGEROUS_SMOKE_ENABLE = 2;
    /** CO可燃气体告警使能 */
    private static final int CTRL_KEY_DANGEROUS_CO_ENABLE = 3;
    /** CH2O有害气体告警使能 */
    private static final int CTRL_KEY_HARMFUL_CH2O_ENABLE = 4;
    /** CO2有害气体告警使能 */
    private static final int CTRL_KEY_HARMFUL_CO2_ENABLE = 5;
    /** TVOC有害气体告警使能 */
    private static final int CTRL_KEY_HARMFUL_TVOC_ENABLE = 6;
    /** PM25有害气体告警使能 */
    private static final int CTRL_KEY_HARMFUL_PM25_ENABLE = 7;
    /** CH2O有害气体告警阈值 */
    private static final int CTRL_KEY_HARMFUL_CH2O_VALVE = 8;
    /** CO2有害气体告警阈值 */
    private static final int CTRL_KEY_HARMFUL_CO2_VALVE = 9;
    /** TVOC有害气体告警阈值 */
    private static final int CTRL_KEY_HARMFUL_TVOC_VALVE = 10;
    /** PM25有害气体告警阈值 */
    private static final int CTRL_KEY_HARMFUL_PM25_VALVE = 11;
    /** 环境噪音告警阈值 */
    private static final int CTRL_KEY_NOISE_VALVE = 12;

    /** ch2o有害气体告警阈值最大值 */
    private static final float DF_CH2O_VALVE_MAX = 0.2f;
    /** ch2o有害气体告警阈值最小值 */
    private static final float DF_CH2O_VALVE_MIN = 0.01f;
    /** ch2o有害气体告警阈值步长 */
    private static final float DF_CH2O_VALVE_SPACE = 0.01f;

    /** co2有害气体告警阈值最大值 */
    private static final float DF_CO2_VALVE_MAX = 4000f;
    /** co2有害气体告警阈值最小值 */
    private static final float DF_CO2_VALVE_MIN = 350f;
    /** co2有害气体告警阈值步长 */
    private static final float DF_CO2_VALVE_SPACE = 50f;

    /** tvoc有害气体告警阈值最大值 */
    private static final float DF_TVOC_VALVE_MAX = 10f;
    /** tvoc有害气体告警阈值最小值 */
    private static final float DF_TVOC_VALVE_MIN = 0.2f;
    /** tvoc有害气体告警阈值步长 */
    private static final float DF_TVOC_VALVE_SPACE = 0.2f;

    /** pm25有害气体告警阈值最大值 */
    private static final float DF_PM25_VALVE_MAX = 300f;
    /** pm25有害气体告警阈值最小值 */
    private static final float DF_PM25_VALVE_MIN = 10f;
    /** pm25有害气体告警阈值步长 */
    private static final float DF_PM25_VALVE_SPACE = 10f;

    /** 环境噪音告警阈值最大值 */
    private static final float DF_NOISE_VALVE_MAX = 130f;
    /** 环境噪音告警阈值最小值 */
    private static final float DF_NOISE_VALVE_MIN = 30f;
    /** 环境噪音告警阈值步长 */
    private static final float DF_NOISE_VALVE_SPACE = 1f;

    /**
     * Bundle key under which showThisPage stores the page type that initField reads back into
     * mStyleType.
     */
    private static final String KEY_STYLE_TYPE = "msf.k.stype_type";
    /** CH2O项展开 */
    private boolean mCh2oExpand = false;
    /** CO2项展开 */
    private boolean mCo2Expand = false;
    /** TVOC项展开 */
    private boolean mTvocExpand = false;
    /** PM2.5项展开 */
    private boolean mPm25Expand = false;
    /** 噪音项展开 */
    private boolean mNoiseExpand = false;
    /** 标题 */
    private String mTitle;
    /** 设备 */
    private McbMul6Slave mMcbMul6Slave;
    /**
     * Selects the page built by refreshPageUi, one of the TYPE_ constants; a value matching none
     * of them (0 when the key was absent from the bundle) gives an empty list.
     */
    private int mStyleType = 0;
    /**
     * Single entry point for device writes: listeners pass a CTRL_KEY_ action and a value to
     * onHappened, and doAction below turns it into the matching device control call.
     */
    private CommCmdHandler mCmdHandler = new CommCmdHandler() {
        @Override
        public void doAction(int action, boolean isFirst, Object obj) {
            // Stays -1 for an action key that no case handles, so such a key neither refreshes the
            // page nor reaches the device.
            int result = -1;
            float value;
            switch (action) {
                case CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE:
                    // The value arrives as a Boolean from a checkbox listener and is turned into
                    // text and parsed back to a boolean, so any object whose string form
                    // formatBool accepts works here.
                    result = mMcbMul6Slave.ctrlGasAlarmEnable(SysUtils.Format.formatBool(obj.toString()));
                    break;
                case CTRL_KEY_DANGEROUS_SMOKE_ENABLE:
                    result = mMcbMul6Slave.ctrlSmokeAlarmEnable(SysUtils.Format.formatBool(obj.toString()));
                    break;
                case CTRL_KEY_DANGEROUS_CO_ENABLE:
                    result = mMcbMul6Slave.ctrlCoAlarmEnable(SysUtils.Format.formatBool(obj.toString()));
                    break;
                case CTRL_KEY_HARMFUL_CH2O_ENABLE:
                    result = mMcbMul6Slave.ctrlCh2oAlarmEnable(SysUtils.Format.formatBool(obj.toString()));
                    break;
                case CTRL_KEY_HARMFUL_CO2_ENABLE:
                    result = mMcbMul6Slave.ctrlCo2AlarmEnable(SysUtils.Format.formatBool(obj.toString()));
                    break;
                case CTRL_KEY_HARMFUL_TVOC_ENABLE:
                    result = mMcbMul6Slave.ctrlTvocAlarmEnable(SysUtils.Format.formatBool(obj.toString()));
                    break;
                case CTRL_KEY_HARMFUL_PM25_ENABLE:
                    result = mMcbMul6Slave.ctrlPm25AlarmEnable(SysUtils.Format.formatBool(obj.toString()));
                    break;
                case CTRL_KEY_HARMFUL_CH2O_VALVE:
                    // CH2O values are taken in mg/m³ and sent scaled by 1000 and truncated to int,
                    // so a selected "0.06" is passed as 60; TVOC below uses the same scaling.
                    value = SysUtils.Format.formatFloat(obj.toString());
                    result = mMcbMul6Slave.ctrlCh2oThreshold((int)(value * 1000));
                    break;
                case CTRL_KEY_HARMFUL_CO2_VALVE:
                    value = SysUtils.Format.formatFloat(obj.toString());
                    // CO2, PM2.5 and noise values are sent as whole numbers, truncated from the
                    // parsed float, e.g. "350" becomes 350.
                    result = mMcbMul6Slave.ctrlCo2Threshold((int)value);
                    break;
                case CTRL_KEY_HARMFUL_TVOC_VALVE:
                    value = SysUtils.Format.formatFloat(obj.toString());
                    result = mMcbMul6Slave.ctrlTvocThreshold((int)(value * 1000));
                    break;
                case CTRL_KEY_HARMFUL_PM25_VALVE:
                    value = SysUtils.Format.formatFloat(obj.toString());
                    result = mMcbMul6Slave.ctrlPm25Threshold((int)value);
                    break;
                case CTRL_KEY_NOISE_VALVE:
                    value = SysUtils.Format.formatFloat(obj.toString());
                    result = mMcbMul6Slave.ctrlNoiseThreshold((int)value);
                    break;
                default:
                    break;
            }
            // Only a 0 result from the device call counts as success and rebuilds the list; on any
            // other result the page is left as it was.
            if (result == 0) {
                refreshPageUi();
            }
            // Logs every action with its result, including -1 for an unhandled key.
            Log.Tools.i("ctrl dev enable %d, result : %d", action, result);
        }

        // Called by the handler when a refresh is requested without a control action, e.g. after a
        // denied permission check or an expand toggle.
        @Override
        public void doRefresh() {
            refreshPageUi();
        }
    };

    /**
     * start this fragment
     * @param fragment            起始 fragment(Dis 从此fragment开启)
     * @param handle              设备handle
     * @param title               标题
     * @param styleType           显示类型
     */
    public static void showThisPage(BaseFragment fragment, int handle, String title, int styleType){
        // The "bf.k." keys are read by the base fragment; "bf.k.title" and KEY_STYLE_TYPE are also
        // read back by initField in this class.
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("bf.k.st", true);
        mBundle.putBoolean("bf.k.force.tab.immerse", true);
        mBundle.putString("bf.k.title", title);
        mBundle.putInt("bf.k.handle", handle);
        mBundle.putInt(KEY_STYLE_TYPE, styleType);
        SimpleActivity.startFragment(fragment.getContext(), McbMul6SettingFragment.class, mBundle);
    }

    @Override
    protected void initField() {
        // Bundle.getInt gives 0 when the key is missing, which matches none of the TYPE_
        // constants.
        mStyleType = mExtra.getInt(KEY_STYLE_TYPE);
        mTitle = mExtra.getString("bf.k.title");
        setImmerseTitle(true);
        // Sets the command handler's delay to 100 ms before any listener can post an action.
        mCmdHandler.setCmdDelayMs(100);
    }

    @Override
    protected boolean initDatas() {
        // Looks the device up by the handle from the start bundle; a device of any other class
        // leaves mMcbMul6Slave null.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(mHandle);
        if (baseDev instanceof McbMul6Slave) {
            mMcbMul6Slave = (McbMul6Slave) baseDev;
        }
        // 无标题, 不显示
        if (mShowTitle && mMcbMul6Slave != null) {
            // A blank title from the bundle is replaced by the device's display name, but only
            // when the title bar is shown.
            if (SysUtils.Text.isEmpty(mTitle)) {
                mTitle = UiUtils.Dev.getDevShowName(mMcbMul6Slave);
            }
            mCtrlBarHelper.setTitle(mTitle);
        }
        // Returning false reports that no usable device was found; the other methods here use
        // mMcbMul6Slave without a null check and rely on this having succeeded.
        return mMcbMul6Slave != null;
    }

    @Override
    public void onCompatResume() {
        // Registers for events on both the device's handle and its master's handle with the same 0
        // and 99 arguments, so events from either reach onKitEventReceived.
        super.onCompatResume();
        // 注册通知
        ShareData.sKitEventDispatcher.registerEvent(this, mHandle,
                0, 99);
        ShareData.sKitEventDispatcher.registerEvent(this,
                mMcbMul6Slave.getMasterHandle(), 0, 99);
    }

    @Override
    public void onCompatPause() {
        // Unregisters this fragment from all its events, pairing with the two registrations made
        // in onCompatResume.
        super.onCompatPause();
        // 反注册通知
        ShareData.sKitEventDispatcher.unRegisterEvent(this);
    }

    @Override
    protected void initView() {
        super.initView();
        setItemDecoration(new SimpleItemDecoration(getContext()));
        setBackgroundImage(R.drawable.mul6_shape_panel_bg);
        // Leaves room for the title bar at the top, and at the bottom reserves the tab layout
        // height only when this page shows no title of its own.
        mRootView.setPadding(0, ControlBarHelper.getTitleSpace(), 0,
                mShowTitle ? 0 :
                        ThemeManager.getDimens(R.dimen.fmwk_tab_layout_height));

        // 设置标题栏的背景为空
        mCtrlBarHelper.setBarBackground(0);

        //  列表背景
        mRecyclerView.setBackgroundColor(
                UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_page_background, 0xFFFFFFFF));
    }

    @Override
    public void refreshPageUi() {
        // Each refresh checks the device's offline state before rebuilding the rows from its
        // current values.
        super.refreshPageUi();
        checkDevOffline(mMcbMul6Slave);

        // A new list is built on every refresh and passed whole to updateListDatas, so rows never
        // carry state between refreshes.
        ArrayList<BaseHolderData> datas = new ArrayList<>();

        switch (mStyleType) {
            case TYPE_DANGEROUS_GAS:
                createDangerousGasItems(datas);
                break;
            case TYPE_HARMFUL_GAS:
                createHarmfulGasItems(datas);
                break;
            case TYPE_HARMFUL_STANDARD:
                createHarmfulStandardItems(datas);
                break;
            case TYPE_NOISE_STANDARD:
                // The noise page is produced by createDangerousStandardItems, not by a noise-named
                // builder.
                createDangerousStandardItems(datas);
                break;
            default:
                break;
        }

        // 刷新列表
        updateListDatas(datas);
    }

    /**
     * Adds a header row and three alarm-enable checkboxes, one each for burning gas, smoke and CO,
     * each reading its current state from the device.
     */
    private void createDangerousGasItems(List<BaseHolderData> datas) {
        // 第一个提示
        datas.add(buildTipsItems(ThemeManager.getString(R.string.mul6_alarm_setting)));
        // 可燃气体
        datas.add(buildCheckItem(ThemeManager.getString(R.string.mul6_setting_dangerous_burning_gas_alarm),
                mMcbMul6Slave.isGasAlarmEnable(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 仅管理员可设置
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                            // For users below admin level the list is rebuilt from device state,
                            // which undoes the checkbox change the user made on screen.
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        // Sends false whenever the clicked view is not a CheckBox.
                        boolean ischecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CTRL_KEY_DANGEROUS_BURNING_GAS_ENABLE, ischecked);
                    }
                }));
        // 烟气
        datas.add(buildCheckItem(ThemeManager.getString(R.string.mul6_setting_dangerous_smoke_gas_alarm),
                mMcbMul6Slave.isSmokeAlarmEnable(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 仅管理员可设置
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        boolean ischecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CTRL_KEY_DANGEROUS_SMOKE_ENABLE, ischecked);
                    }
                }));
        // CO
        datas.add(buildCheckItem(ThemeManager.getString(R.string.mul6_setting_dangerous_co_alarm),
                mMcbMul6Slave.isCoAlarmEnable(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 仅管理员可设置
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                            mCmdHandler.doRefreshNow();
                            return;
                        }
                        boolean ischecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CTRL_KEY_DANGEROUS_CO_ENABLE, ischecked);
                    }
                }));
    }

    /**
     * Adds a header row and an alarm-enable checkbox for each of CH2O, CO2, TVOC and PM2.5 that
     * the device supports, using the type indices 2, 3, 1 and 0; the threshold page checks the
     * same indices.
     */
    private void createHarmfulGasItems(List<BaseHolderData> datas) {
        // 第一个提示
        datas.add(buildTipsItems(ThemeManager.getString(R.string.mul6_alarm_setting)));
        // ch2o
        if (mMcbMul6Slave.isTypeSupport(2)) {
            datas.add(buildCheckItem(ThemeManager.getString(R.string.mul6_setting_harmful_ch2o_alarm),
                    mMcbMul6Slave.isCh2oAlarmEnable(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 仅管理员可设置
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                mCmdHandler.doRefreshNow();
                                return;
                            }
                            boolean ischecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                            mCmdHandler.onHappened(CTRL_KEY_HARMFUL_CH2O_ENABLE, ischecked);
                        }
                    }));
        }
        // CO2
        if (mMcbMul6Slave.isTypeSupport(3)) {
            datas.add(buildCheckItem(ThemeManager.getString(R.string.mul6_setting_harmful_co2_alarm),
                    mMcbMul6Slave.isCo2AlarmEnable(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 仅管理员可设置
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                mCmdHandler.doRefreshNow();
                                return;
                            }
                            boolean ischecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                            mCmdHandler.onHappened(CTRL_KEY_HARMFUL_CO2_ENABLE, ischecked);
                        }
                    }));
        }
        // TVOC
        if (mMcbMul6Slave.isTypeSupport(1)) {
            datas.add(buildCheckItem(ThemeManager.getString(R.string.mul6_setting_harmful_tvoc_alarm),
                    mMcbMul6Slave.isTvocAlarmEnable(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 仅管理员可设置
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                mCmdHandler.doRefreshNow();
                                return;
                            }
                            boolean ischecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                            mCmdHandler.onHappened(CTRL_KEY_HARMFUL_TVOC_ENABLE, ischecked);
                        }
                    }));
        }
        // PM2.5
        if (mMcbMul6Slave.isTypeSupport(0)) {
            datas.add(buildCheckItem(ThemeManager.getString(R.string.mul6_setting_harmful_PM25_alarm),
                    mMcbMul6Slave.isPm25AlarmEnable(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 仅管理员可设置
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                mCmdHandler.doRefreshNow();
                                return;
                            }
                            boolean ischecked = v instanceof CheckBox && ((CheckBox) v).isChecked();
                            mCmdHandler.onHappened(CTRL_KEY_HARMFUL_PM25_ENABLE, ischecked);
                        }
                    }));
        }
    }

    /**
     * 浮点表示区间的合集
     * @param start 开始位
     * @param end 结束位
     * @param space 间隔
     * @param isEventMax 是否只显示整数值
     */
    private List<String> getCustomValveList(float start, final float end, final float space, boolean isEventMax) {
        // Builds the wheel entries from start up to end in steps of space, size + 1 entries in
        // all, where size = ceil((end - start) / space); for PM2.5, (300 - 10) / 10 = 29 gives 30
        // entries, "10" to "300".
        List<String> items = new ArrayList<>();
        // 计算个数
        int size = (int) Math.ceil((end - start)/space);
        float min = start;
        float max = min + space;
        // The loop bound is inclusive, so the last entry lands on or just past end.
        for (int index = 0; index <= size; index++) {
            // When isEventMax is true every entry is rounded to a whole number; otherwise whole
            // values print without decimals and the rest with two, e.g. "1" and "0.40".
            if (isEventMax || (!isEventMax && Math.abs(min - Math.round(min)) < 0.0001f)) {
                items.add(String.valueOf(Math.round(min)));
            } else {
                items.add(SysUtils.Text.format("%.2f", min));
            }
            // Each next value adds space to the previous one instead of multiplying by the index,
            // so float rounding carries forward from step to step; the 0.0001 tolerance above lets
            // values that drift slightly still print as whole numbers.
            min = max;
            max += space;
        }
        return items;
    }

    /**
     * 显示有害气体阈值值
     */
    private void showHarmfulThrDialog(final int type, String currentValue) {
        // The item id 2 used here is the same id read back with getSelectedValue in the OK
        // listener; the two must stay equal.
        WheelDialogFragment.Item valveItem = WheelDialogFragment.buildItem(2);
        List<String> rangeList = null;
        // Each threshold type picks its own range, step and unit label; CH2O and TVOC keep
        // decimals, while CO2, PM2.5 and noise show whole numbers only.
        if (CTRL_KEY_HARMFUL_CH2O_VALVE == type) {
            rangeList = getCustomValveList(DF_CH2O_VALVE_MIN, DF_CH2O_VALVE_MAX, DF_CH2O_VALVE_SPACE, false);
            valveItem.label("mg/m\u00b3");
        } else if (CTRL_KEY_HARMFUL_CO2_VALVE == type) {
            rangeList = getCustomValveList(DF_CO2_VALVE_MIN, DF_CO2_VALVE_MAX, DF_CO2_VALVE_SPACE, true);
            valveItem.label("ppm");
        } else if (CTRL_KEY_HARMFUL_TVOC_VALVE == type) {
            rangeList = getCustomValveList(DF_TVOC_VALVE_MIN, DF_TVOC_VALVE_MAX, DF_TVOC_VALVE_SPACE, false);
            valveItem.label("mg/m\u00b3");
        } else if (CTRL_KEY_HARMFUL_PM25_VALVE == type) {
            rangeList = getCustomValveList(DF_PM25_VALVE_MIN, DF_PM25_VALVE_MAX, DF_PM25_VALVE_SPACE, true);
            valveItem.label("ug/m\u00b3");
        } else if (CTRL_KEY_NOISE_VALVE == type) {
            rangeList = getCustomValveList(DF_NOISE_VALVE_MIN, DF_NOISE_VALVE_MAX, DF_NOISE_VALVE_SPACE, true);
            valveItem.label("dB");
        }
        // Stops before building the dialog when no range list was produced for the given type.
        if (SysUtils.Arrays.isEmpty(rangeList)) {
            return;
        }
        // Float.valueOf throws NumberFormatException on text that is not a number; callers pass
        // String.valueOf of a device getter.
        float oldValve = Float.valueOf(currentValue);
        // 去除00
        currentValue = (Math.abs(oldValve - Math.round(oldValve)) < 0.0001f) ?
                String.valueOf(Math.round(oldValve)) : SysUtils.Text.format("%.2f", oldValve);
        // The current value was reformatted just above to match the text of the wheel entries,
        // e.g. "350.0" becomes "350" and "0.1" becomes "0.10", so that it can match an entry.
        valveItem.setDataSource(rangeList)
                .currentValue(currentValue);

        // 设置滚轮对话框
        final WheelDialogFragment dialogFragment =
                DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom), null);
        dialogFragment.addItems(valveItem);
        // The admin check runs when OK is pressed, not when the dialog opens, so any user can
        // browse the values but only an admin's choice is sent.
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 仅管理员可设置
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                    mCmdHandler.doRefreshNow();
                    return;
                }
                // Passes the selected wheel text unchanged; doAction parses it and applies the
                // per-type scaling.
                mCmdHandler.onHappened(type, dialogFragment.getSelectedValue(2));
            }
        });
        // Cancel closes the dialog without posting an action.
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(this);
    }

    /**
     * 阈值显示
     */
    private String getValueDesc(float value, String units) {
        // Formats the value with the pattern "0.###" (at most three decimals) and adds the unit
        // after two spaces; the threshold rows use this for their right-side text.
        return SysUtils.Format.formatFloat("0.###", value) + "  " + units;
    }

    /**
     * For each supported gas, adds a collapsible row with its current threshold and two child
     * rows, default and custom; exactly one child is marked selected, depending on whether the
     * current threshold equals that gas's default.
     */
    private void createHarmfulStandardItems(List<BaseHolderData> datas) {
        // 第一个提示
        datas.add(buildTipsItems(ThemeManager.getString(R.string.mul6_alarm_standard_setting)));

        // ch2o
        if (mMcbMul6Slave.isTypeSupport(2)) {
            // 获得当前设置阈值
            float ch2oValue = mMcbMul6Slave.getCh2oThr();
            // The CH2O default is 0.06 mg/m³; the custom child shows the current value only when
            // it differs from this default, otherwise it shows an empty description.
            boolean isChecked = (ch2oValue == 0.06f);
            SimpleExpChildData[] childDatas = new SimpleExpChildData[2];
            childDatas[0] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default),
                    getValueDesc(0.06f, "mg/m\u00b3"), isChecked);
            childDatas[1] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom),
                    isChecked ? "" : getValueDesc(ch2oValue, "mg/m\u00b3"), !isChecked);
            // The header click listener copies the row's new expand state into mCh2oExpand and
            // rebuilds the list, because each refresh creates fresh rows that take their state
            // from that field.
            SimpleExpandData expandItem = buildExpandItem(ThemeManager.getString(R.string.mul6_setting_harmful_ch2o_alarm_criterion), mCh2oExpand,
                    getValueDesc(ch2oValue, "mg/m\u00b3"),
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData data) {
                            mCh2oExpand = ((SimpleExpandData)data).isExpand;
                            mCmdHandler.doRefreshNow();
                        }
                    }, new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData data) {
                            // Tells the two children apart by comparing their title with the
                            // localized label strings, so both must keep using the same string
                            // resources that buildExpChildItem received.
                            if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default).equals(data.title)) {
                                // 仅管理员可设置
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                    mCmdHandler.doRefreshNow();
                                    return;
                                }
                                // Choosing the default sends 0.06 straight away, which doAction
                                // sends to the device as 60.
                                mCmdHandler.onHappened(CTRL_KEY_HARMFUL_CH2O_VALVE, 0.06f);
                            } else if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom).equals(data.title)) {
                                // Choosing custom opens the wheel dialog preset to the device's
                                // current threshold; the value is sent only after OK is pressed.
                                showHarmfulThrDialog(CTRL_KEY_HARMFUL_CH2O_VALVE, String.valueOf(mMcbMul6Slave.getCh2oThr()));
                            }
                        }
                    }, childDatas);
            // The children are added as separate rows directly after their header, in the order
            // default then custom.
            datas.add(expandItem);
            datas.addAll(expandItem.takeAllChildItems());
        }

        // co2
        if (mMcbMul6Slave.isTypeSupport(3)) {
            // 获得当前设置阈值
            int curCo2Value = mMcbMul6Slave.getCo2Thr();
            // The CO2 default is DF_CO2_VALVE_MIN, 350 ppm, which is also the lowest value on the
            // custom wheel.
            boolean isChecked = (curCo2Value == DF_CO2_VALVE_MIN);
            SimpleExpChildData[] childDatas = new SimpleExpChildData[2];
            childDatas[0] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default),
                    getValueDesc((int) DF_CO2_VALVE_MIN, "ppm"), isChecked);
            childDatas[1] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom),
                    isChecked ? "" :  getValueDesc(curCo2Value, "ppm"), !isChecked);
            SimpleExpandData expandItem = buildExpandItem(ThemeManager.getString(R.string.mul6_setting_harmful_co2_alarm_criterion), mCo2Expand,
                    getValueDesc(curCo2Value, "ppm"),
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData data) {
                            mCo2Expand = ((SimpleExpandData)data).isExpand;
                            mCmdHandler.doRefreshNow();
                        }
                    }, new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData data) {
                            if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default).equals(data.title)) {
                                // 仅管理员可设置
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                    mCmdHandler.doRefreshNow();
                                    return;
                                }
                                // The default is sent as the int 350, which doAction parses and
                                // passes through unscaled.
                                mCmdHandler.onHappened(CTRL_KEY_HARMFUL_CO2_VALVE, (int) DF_CO2_VALVE_MIN);
                            } else if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom).equals(data.title)) {
                                showHarmfulThrDialog(CTRL_KEY_HARMFUL_CO2_VALVE, String.valueOf(mMcbMul6Slave.getCo2Thr()));
                            }
                        }
                    }, childDatas);
            datas.add(expandItem);
            datas.addAll(expandItem.takeAllChildItems());
        }

        // TVOC
        if (mMcbMul6Slave.isTypeSupport(1)) {
            // 获得当前设置阈值
            float tvocValue = mMcbMul6Slave.getTvocThr();
            // The TVOC default is 0.6 mg/m³, sent like CH2O as its value times 1000, here 600.
            boolean isChecked = (tvocValue == 0.6f);
            SimpleExpChildData[] childDatas = new SimpleExpChildData[2];
            childDatas[0] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default),
                    getValueDesc(0.6f, "mg/m\u00b3"), isChecked);
            childDatas[1] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom),
                    isChecked ? "" : getValueDesc(tvocValue, "mg/m\u00b3"), !isChecked);
            SimpleExpandData expandItem = buildExpandItem(ThemeManager.getString(R.string.mul6_setting_harmful_tvoc_alarm_criterion), mTvocExpand,
                    getValueDesc(tvocValue, "mg/m\u00b3"),
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData data) {
                            mTvocExpand = ((SimpleExpandData)data).isExpand;
                            mCmdHandler.doRefreshNow();
                        }
                    }, new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData data) {
                            if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default).equals(data.title)) {
                                // 仅管理员可设置
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                    mCmdHandler.doRefreshNow();
                                    return;
                                }
                                mCmdHandler.onHappened(CTRL_KEY_HARMFUL_TVOC_VALVE, 0.6f);
                            } else if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom).equals(data.title)) {
                                showHarmfulThrDialog(CTRL_KEY_HARMFUL_TVOC_VALVE, String.valueOf(mMcbMul6Slave.getTvocThr()));
                            }
                        }
                    }, childDatas);
            datas.add(expandItem);
            datas.addAll(expandItem.takeAllChildItems());
        }

        // pm2.5
        if (mMcbMul6Slave.isTypeSupport(0)) {
            // 获得当前设置阈值
            int curPm25Value = mMcbMul6Slave.getPm25Thr();
            // The PM2.5 default is DF_PM25_VALVE_MIN + 25 = 35 ug/m³, a value between the wheel's
            // steps of 10, so after choosing a custom value the default can be set again only
            // through the default row.
            boolean isChecked = (curPm25Value == DF_PM25_VALVE_MIN + 25);
            SimpleExpChildData[] childDatas = new SimpleExpChildData[2];
            childDatas[0] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default),
                    getValueDesc(DF_PM25_VALVE_MIN + 25, "ug/m\u00b3"), isChecked);
            childDatas[1] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom),
                    isChecked ? "" : getValueDesc(curPm25Value, "ug/m\u00b3"), !isChecked);
            SimpleExpandData expandItem = buildExpandItem(ThemeManager.getString(R.string.mul6_setting_harmful_PM25_alarm_criterion), mPm25Expand,
                    getValueDesc(curPm25Value, "ug/m\u00b3"),
                    new IItemClickListener<BaseHolderData>() {
                        @Override
                        public void onItemClick(View v, BaseHolderData data) {
                            mPm25Expand = ((SimpleExpandData)data).isExpand;
                            mCmdHandler.doRefreshNow();
                        }
                    }, new IItemClickListener<SimpleExpChildData>() {
                        @Override
                        public void onItemClick(View v, SimpleExpChildData data) {
                            if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default).equals(data.title)) {
                                // 仅管理员可设置
                                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                    mCmdHandler.doRefreshNow();
                                    return;
                                }
                                // Sends the default as the int 35.
                                mCmdHandler.onHappened(CTRL_KEY_HARMFUL_PM25_VALVE, (int) (DF_PM25_VALVE_MIN + 25));
                            } else if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom).equals(data.title)) {
                                showHarmfulThrDialog(CTRL_KEY_HARMFUL_PM25_VALVE, String.valueOf(mMcbMul6Slave.getPm25Thr()));
                            }
                        }
                    }, childDatas);
            datas.add(expandItem);
            datas.addAll(expandItem.takeAllChildItems());
        }
    }

    /**
     * Builds the noise threshold page: one header and one collapsible row with default and custom
     * children, shown whatever sensors the device reports as supported.
     */
    private void createDangerousStandardItems(List<BaseHolderData> datas) {
        // 第一个提示
        datas.add(buildTipsItems(ThemeManager.getString(R.string.mul6_alarm_standard_setting)));
        // 获得当前设置阈值
        int noiseValue = mMcbMul6Slave.getNoiseThr();
        // The noise default is DF_NOISE_VALVE_MAX - 80 = 130 - 80 = 50 dB; the wheel runs from 30
        // to 130 in steps of 1, so 50 is also a wheel entry.
        boolean isChecked = noiseValue == DF_NOISE_VALVE_MAX - 80;
        SimpleExpChildData[] childDatas = new SimpleExpChildData[2];
        childDatas[0] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default),
                getValueDesc(DF_NOISE_VALVE_MAX - 80, "dB"), isChecked);
        childDatas[1] =  buildExpChildItem(ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom),
                isChecked ? "" :  getValueDesc(noiseValue, "dB"), !isChecked);
        SimpleExpandData expandItem = buildExpandItem(ThemeManager.getString(R.string.mul6_setting_noise_valve), mNoiseExpand,
                getValueDesc(noiseValue, "dB"),
                new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData data) {
                        mNoiseExpand = ((SimpleExpandData)data).isExpand;
                        mCmdHandler.doRefreshNow();
                    }
                }, new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View v, SimpleExpChildData data) {
                        if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_default).equals(data.title)) {
                            // 仅管理员可设置
                            if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)){
                                mCmdHandler.doRefreshNow();
                                return;
                            }
                            // The cast applies to DF_NOISE_VALVE_MAX only, so the result is (int)
                            // 130 - 80 = 50.
                            mCmdHandler.onHappened(CTRL_KEY_NOISE_VALVE, (int)DF_NOISE_VALVE_MAX - 80);
                        } else if (ThemeManager.getString(R.string.mul6_setting_alarm_criterion_custom).equals(data.title)) {
                            showHarmfulThrDialog(CTRL_KEY_NOISE_VALVE, String.valueOf(mMcbMul6Slave.getNoiseThr()));
                        }
                    }
                }, childDatas);
        datas.add(expandItem);
        datas.addAll(expandItem.takeAllChildItems());
    }

    @Override
    public void onKitEventReceived(int event, int handle, int err) {
        // Every event is logged; only the events handled below lead to a refresh.
        UiUtils.Dev.logKitEvent(this, event, handle, err);
        switch (event) {
            case 1:
            case 2:
            case 3:
            case 4:
                // Events 1 to 4 ask the command handler to refresh, which rebuilds the page from
                // the device's latest values; all other event codes are ignored.
                mCmdHandler.doCmdRefresh();
                break;
        }
    }

    /**
     * Creates the collapsible header row; its child rows are stored on it and added to the page
     * list separately by the callers.
     */
    private SimpleExpandData buildExpandItem(@NonNull String title, boolean isExpand, String rightDesc,
                                IItemClickListener<BaseHolderData> mItemClickListener,
                                IItemClickListener<SimpleExpChildData> childClickListener,
                                SimpleExpChildData... datas) {
        SimpleExpandData expandData = new SimpleExpandData();
        expandData.title = title;
        expandData.isExpand = isExpand;
        // showChildItem is set for every row made here, and isExpand comes from the matching
        // expand field kept across refreshes.
        expandData.showChildItem = true;
        expandData.rightDesc = rightDesc;
        expandData.mItemClickListener = mItemClickListener;
        expandData.childClickListener = childClickListener;
        // The children are attached here and taken back by takeAllChildItems when the caller adds
        // them to the page list.
        expandData.setChildItems(datas);
        return expandData;
    }

    /**
     * Creates a child row whose title is also what the child click listeners compare to tell
     * default from custom.
     */
    private SimpleExpChildData buildExpChildItem(@NonNull String title, String rightDesc, boolean selected) {
        SimpleExpChildData multisSelectData = new SimpleExpChildData();
        multisSelectData.title = title;
        multisSelectData.rightDesc = rightDesc;
        multisSelectData.selected = selected;
        return multisSelectData;
    }

    /**
     * Creates the non-clickable section header placed first on each page, with text aligned to the
     * bottom and a fixed background color.
     */
    private SimpleTextData buildTipsItems(String title) {
        SimpleTextData tipsItem = new SimpleTextData();
        tipsItem.title = title;
        tipsItem.rightDesc = null;
        tipsItem.mRightClickListener = null;
        tipsItem.mBgColorRid = com.galmevo.base.R.color.comm_black_5;
        tipsItem.mTextGravity = Gravity.BOTTOM;
        // extraObj is set to true on every header row; the code shown here never reads it.
        tipsItem.extraObj = true;
        return tipsItem;
    }

    /**
     * Creates a checkbox row whose listener receives the clicked view, from which the new checked
     * state is read.
     */
    private SimpleCheckData buildCheckItem(String title, boolean isCheck, OnClickListener clickListener) {
        SimpleCheckData tipsItem = new SimpleCheckData();
        tipsItem.title = title;
        tipsItem.checked = isCheck;
        tipsItem.checkListener = clickListener;
        return tipsItem;
    }
}
