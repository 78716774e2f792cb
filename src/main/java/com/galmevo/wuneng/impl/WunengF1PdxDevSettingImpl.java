/*
 * Builds the settings list for the F1PDX socket: a shorter set of device-control rows plus load
 * and current protection rows, each with a switch and a threshold. initData succeeds only when the
 * parent setup succeeds and the device is a WunengF1PdxDev. Checkbox clicks and the threshold
 * dialog report command codes to mCmdHandler. doCmdAction turns each code into one device call
 * that carries both the switch and the threshold. Thresholds are handled in mW by this code and
 * shown to the user as whole kW.
 */
package com.galmevo.wuneng.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.dev.WunengF1PdxDev;

import java.util.ArrayList;
import java.util.List;

/**
 * F1PDX插座专用的设置实现
 */
public class WunengF1PdxDevSettingImpl extends WunengDevSettingImpl {
    /** 负载保护开关 */
    private static final int CMD_LOAD_THRESHOLD_ENABLE     = 0xa1;
    /** 负载保护阈值 */
    private static final int CMD_LOAD_THRESHOLD_VALUE      = 0xa2;
    /** 电流保护开关 */
    private static final int CMD_CURRENT_THRESHOLD_ENABLE  = 0xa3;
    /** 电流保护阈值 */
    private static final int CMD_CURRENT_THRESHOLD_VALUE   = 0xa4;

    /**
     * Null until initData succeeds; while it is null, doCmdAction hands every code to the parent.
     */
    private WunengF1PdxDev mWunengF1PdxDev;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // The parent check runs first, so mWunengDev is also set before this narrower type check.
        if (!super.initData(fragment)) {
            return false;
        }

        if (!(mBaseDev instanceof WunengF1PdxDev)) {
            return false;
        }
        mWunengF1PdxDev = (WunengF1PdxDev) mBaseDev;
        return true;
    }

    @Override
    public boolean doCmdAction(int cmd, Object data) {
        if (mWunengF1PdxDev == null) return super.doCmdAction(cmd, data);
        int ret = -1;
        // Each protection call needs both the switch and the threshold, so the changed half comes
        // from data and the other half is read back from the device. For example,
        // CMD_LOAD_THRESHOLD_VALUE with 5000 sends the current load switch together with 5000.
        // Switch codes expect a Boolean and value codes an Integer.
        switch (cmd) {
            case CMD_LOAD_THRESHOLD_ENABLE:// 负载保护开关
                ret = mWunengF1PdxDev.ctrlLoadThreshold(
                        (boolean) data, mWunengF1PdxDev.getLoadThreshold());
                break;
            case CMD_LOAD_THRESHOLD_VALUE:// 负载保护阈值
                ret = mWunengF1PdxDev.ctrlLoadThreshold(
                        mWunengF1PdxDev.isLoadThresholdEnable(), (int) data);
                break;
            case CMD_CURRENT_THRESHOLD_ENABLE:// 电流保护开关
                ret = mWunengF1PdxDev.ctrlCurrentThreshold(
                        (boolean) data, mWunengF1PdxDev.getCurrentThreshold());
                break;
            case CMD_CURRENT_THRESHOLD_VALUE:// 电流保护阈值
                ret = mWunengF1PdxDev.ctrlCurrentThreshold(
                        mWunengF1PdxDev.isCurrentThresholdEnable(), (int) data);
                break;

            default:
                return super.doCmdAction(cmd, data);
        }
        return ret == 0;
    }

    /**
     * Unlike the parent list, this one has no device type, LCD, alarm limit, LED, relay, power
     * manager or power-recover rows. The two protection builders never return null, so their rows
     * always appear under the smart-protection title.
     */
    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> datas = new ArrayList<>();

        datas.add(buildTitleItem(ThemeManager.getString(
                R.string.bsvw_dev_setting_device_control), null, null));
        SimpleCheckData checkData = buildMsgConfigItem();
        if (checkData != null) {
            datas.add(checkData);
        }
        // WIFI远程重启
        datas.add(buildWiFiRemoteReboot());
        datas.add(buildCommDesktopShortcut());
        // 智能保护
        datas.add(buildTitleItem(ThemeManager.getString(
                R.string.bsvw_dev_setting_smart_protect), null, null));
        checkData = buildLoadThresholdItem();
        if (checkData != null) {
            datas.add(checkData);
        }
        checkData = buildCurrentThresholdItem();
        if (checkData != null) {
            datas.add(checkData);
        }
        // 设备信息
        datas.addAll(buildCommDevInfoItems(mWunengF1PdxDev));

        return datas;
    }

    /** 负载保护 */
    private SimpleCheckData buildLoadThresholdItem() {
        // The row shows the current load threshold in kW on the right and the switch state in its
        // box. A box click sends the new state as CMD_LOAD_THRESHOLD_ENABLE, using false if the
        // view is not a CheckBox, with no permission check.
        SimpleCheckData data = buildCheckItem(ThemeManager.getString(R.string.wung_load_threshold_desc),
                getThresholdDesc(mWunengF1PdxDev.getLoadThreshold()),
                mWunengF1PdxDev.isLoadThresholdEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = false;
                        if (v instanceof CheckBox) {
                            check =  ((CheckBox) v).isChecked();
                        }
                        mCmdHandler.onHappened(CMD_LOAD_THRESHOLD_ENABLE, check);
                    }
                }
        );
        // A tap on the row itself, apart from the box, opens the threshold dialog seeded with the
        // load threshold read at tap time.
        data.mItemClickListener = new IItemClickListener<SimpleCheckData>() {
            @Override
            public void onItemClick(View view, SimpleCheckData data) {
                showThresholdDialog(ThemeManager.getString(R.string.wung_load_threshold_title),
                        mWunengF1PdxDev.getLoadThreshold(), data, CMD_LOAD_THRESHOLD_VALUE);
            }
        };
        return data;
    }

    /** 电流保护 */
    private SimpleCheckData buildCurrentThresholdItem() {
        // Mirrors the load row, using the current-threshold getters and the current-protection
        // command codes.
        SimpleCheckData data = buildCheckItem(ThemeManager.getString(R.string.wung_current_threshold_desc),
                getThresholdDesc(mWunengF1PdxDev.getCurrentThreshold()),
                mWunengF1PdxDev.isCurrentThresholdEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean check = false;
                        if (v instanceof CheckBox) {
                            check =  ((CheckBox) v).isChecked();
                        }
                        mCmdHandler.onHappened(CMD_CURRENT_THRESHOLD_ENABLE, check);
                    }
                }
        );
        data.mItemClickListener = new IItemClickListener<SimpleCheckData>() {
            @Override
            public void onItemClick(View view, SimpleCheckData data) {
                showThresholdDialog(ThemeManager.getString(R.string.wung_current_threshold_title),
                        mWunengF1PdxDev.getCurrentThreshold(), data, CMD_CURRENT_THRESHOLD_VALUE);
            }
        };
        return data;
    }

    /**
     * The wheel column under key 2 lists values from getNumValues(1, 14, 1) in kW, preselected at
     * the current threshold, so 5600 mW starts at 5. On OK the chosen string is scaled back to mW,
     * so 7 becomes 7000. That value is reported with ctrlCmd and written to the row's right text
     * at once, without waiting for the device's result.
     */
    private void showThresholdDialog(String title, int thresholdMw,
                                     final SimpleCheckData checkData, final int ctrlCmd) {
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, "");
        WheelDialogFragment.Item unitItem = WheelDialogFragment.buildItem(2);
        unitItem.setDataSource(SysUtils.Arrays.getNumValues(1, 14, 1))
                .label(ThemeManager.getString(R.string.elec_unit_kw_en))
                .currentValue(String.valueOf(transferMw2Kw(thresholdMw)));
        dialog.addItems(unitItem);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Key 2 is the same key passed to buildItem above.
                String valueKw = dialog.getSelectedValue(2);
                // 转换为mw
                int valueMw = (int) (SysUtils.Format.formatInt(valueKw) * 1000.0F);
                mCmdHandler.onHappened(ctrlCmd, valueMw);
                checkData.rightDesc = getThresholdDesc(valueMw);
                checkData.notifyDataChanged();
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(mBaseFragment);
    }

    // 将mw数值转换为Kw描述
    private String getThresholdDesc(int thresholdMw) {
        // Appends the kW unit to the truncated value, so 5600 becomes 5 followed by the unit
        // string.
        return transferMw2Kw(thresholdMw)
                + ThemeManager.getString(R.string.elec_unit_kw_en);
    }

    // mw数值转换为Kw
    private int transferMw2Kw(int thresholdMw) {
        // Float division followed by an int cast truncates toward zero: 5999 gives 5 and 999 gives
        // 0.
        return (int) (thresholdMw / 1000f);
    }
}
