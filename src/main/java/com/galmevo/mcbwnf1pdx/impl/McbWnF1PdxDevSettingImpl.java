/*
 * Builds the settings list for a McbWnF1PdxSlave and carries out its two protection controls, a
 * load threshold and a current threshold, each with an on/off switch and a value. initData must
 * succeed first, because it binds the slave that the other methods use. Row clicks and the value
 * dialog post command ids through mCmdHandler, and those ids come back into doCmdAction.
 * doCmdAction sends the control to the device and copies the new setting into the cached state
 * only when the call returns 0. Thresholds are held in milliwatts and shown in whole kilowatts.
 */
package com.galmevo.mcbwnf1pdx.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwnf1pdx.R;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbWnF1PdxDevSettingImpl extends DefaultDevSettingImpl {
    private McbWnF1PdxSlave mMcbWnF1PdxSlave;

    /**
     * Command ids shared by the row listeners and doCmdAction; each pair is an enable flag and a
     * threshold value for the same protection.
     */
    private static final int CMD_LOAD_THRESHOLD_ENABLE = 161;
    private static final int CMD_LOAD_THRESHOLD_VALUE = 162;

    private static final int CMD_CURRENT_THRESHOLD_ENABLE = 163;
    private static final int CMD_CURRENT_THRESHOLD_VALUE = 164;

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // The slave is bound only when the parent set-up succeeds and the device is a
        // McbWnF1PdxSlave; any other device makes this return false.
        if (super.initData(baseFragment)) {
            if (mBaseDev instanceof McbWnF1PdxSlave) {
                mMcbWnF1PdxSlave = (McbWnF1PdxSlave) mBaseDev;
            }
        }
        return mMcbWnF1PdxSlave != null;
    }

    @Override
    public boolean doCmdAction(final int cmd, Object obj) {
        final McbWnF1PdxSlave mcbWnF1PdxSlave = mMcbWnF1PdxSlave;
        if (mcbWnF1PdxSlave != null) {
            final ClibWnF1PdxState f1PdxState = mcbWnF1PdxSlave.getF1PdxState();
            if (f1PdxState != null) {
                int rs = -1;
                // Each control call sends both the flag and the threshold, so the half not being
                // changed comes from the cached state; for example, turning load protection on
                // resends the cached load threshold with enable set to true.
                switch (cmd) {
                    case CMD_LOAD_THRESHOLD_ENABLE:
                        boolean enable = (boolean) obj;
                        rs = mcbWnF1PdxSlave.ctrlLoadThreshold(enable, f1PdxState.getLoadThreshold());
                        // The cached state changes only after a 0 result, so a failed call leaves
                        // the stored setting as it was.
                        if (rs == 0) {
                            f1PdxState.setLoadThresholdEnable(enable);
                        }
                        break;

                    case CMD_LOAD_THRESHOLD_VALUE:
                        int threshold = (int) obj;
                        rs = mcbWnF1PdxSlave.ctrlLoadThreshold(f1PdxState.isLoadThresholdEnable(), threshold);
                        if (rs == 0) {
                            f1PdxState.setLoadThreshold(threshold);
                        }
                        break;

                    case CMD_CURRENT_THRESHOLD_ENABLE:
                        enable = (boolean) obj;
                        rs = mcbWnF1PdxSlave.ctrlCurrentThreshold(enable, f1PdxState.getCurrentThreshold());
                        if (rs == 0) {
                            f1PdxState.setCurrentThresholdEnable(enable);
                        }
                        break;

                    case CMD_CURRENT_THRESHOLD_VALUE:
                        threshold = (int) obj;
                        rs = mcbWnF1PdxSlave.ctrlCurrentThreshold(f1PdxState.isCurrentThresholdEnable(), threshold);
                        if (rs == 0) {
                            f1PdxState.setCurrentThreshold(threshold);
                        }
                        break;
                }
                // While a state is present, a command id not handled above leaves rs at -1 and
                // returns false here without reaching the parent; the parent only sees commands
                // when the slave or its state is null.
                return rs == 0;
            }
        }
        return super.doCmdAction(cmd, obj);
    }

    @Override
    public List<BaseHolderData> provideItemData(Void aVoid) {
        List<BaseHolderData> datas = new ArrayList<>();
        // 设备控制
        datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 添加桌面快捷
        SimpleNextData desktopShortcutItem = buildCommDesktopShortcut();
        if (desktopShortcutItem != null) {
            datas.add(desktopShortcutItem);
        }
        // Relies on initData having returned true, since the slave is dereferenced here; if there
        // is no state yet, the protection section is left out.
        final ClibWnF1PdxState f1PdxState = mMcbWnF1PdxSlave.getF1PdxState();
        if (f1PdxState != null) {
            // 智能保护
            datas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_protect), null, null));
            // 负载保护
            SimpleCheckData loadThresholdItem = buildLoadThresholdItem(f1PdxState);
            if (loadThresholdItem != null) {
                datas.add(loadThresholdItem);
            }
            // 功率保护
            SimpleCheckData currentThresholdItem = buildCurrentThresholdItem(f1PdxState);
            if (currentThresholdItem != null) {
                datas.add(currentThresholdItem);
            }
        }
        // 设备信息
        datas.addAll(buildCommDevInfoItems(mBaseDev));
        return datas;
    }

    /**
     * The check box posts its new checked state as the enable command, and a click on the row
     * opens the value dialog. The dialog's preset is read from the state at click time, so it
     * reflects earlier successful changes.
     */
    private SimpleCheckData buildLoadThresholdItem(@NonNull final ClibWnF1PdxState f1PdxState) {
        String desc = getThresholdDesc(f1PdxState.getLoadThreshold());
        SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(R.string.wnf1_load_threshold_desc),
                desc, f1PdxState.isLoadThresholdEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A view that is not a CheckBox counts as unchecked and sends false.
                        boolean isChecked = view instanceof CheckBox && ((CheckBox) view).isChecked();
                        mCmdHandler.onHappened(CMD_LOAD_THRESHOLD_ENABLE, isChecked);
                    }
                });
        checkData.mItemClickListener = new IItemClickListener<SimpleCheckData>() {
            @Override
            public void onItemClick(View v, SimpleCheckData data) {
                showThresholdDialog(ThemeManager.getString(R.string.wnf1_load_threshold_title),
                        f1PdxState.getLoadThreshold(), data, CMD_LOAD_THRESHOLD_VALUE);
            }
        };
        return checkData;
    }

    /**
     * Same layout as the load row, bound to the current threshold fields and commands.
     */
    private SimpleCheckData buildCurrentThresholdItem(@NonNull final ClibWnF1PdxState f1PdxState) {
        String desc = getThresholdDesc(f1PdxState.getCurrentThreshold());
        SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(R.string.wnf1_power_threshold_desc),
                desc, f1PdxState.isCurrentThresholdEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean isChecked = view instanceof CheckBox && ((CheckBox) view).isChecked();
                        mCmdHandler.onHappened(CMD_CURRENT_THRESHOLD_ENABLE, isChecked);
                    }
                });
        checkData.mItemClickListener = new IItemClickListener<SimpleCheckData>() {
            @Override
            public void onItemClick(View v, SimpleCheckData data) {
                showThresholdDialog(ThemeManager.getString(R.string.wnf1_power_threshold_title),
                        f1PdxState.getCurrentThreshold(), data, CMD_CURRENT_THRESHOLD_VALUE);
            }
        };
        return checkData;
    }

    /**
     * Shows one wheel of whole kilowatt values and, on OK, posts msgId with the pick converted
     * back to milliwatts; item id 2 is the key used both to build the wheel and to read its
     * selection.
     */
    private void showThresholdDialog(String title, int currentThreshold, final SimpleCheckData item, final int msgId) {
        final WheelDialogFragment dialog = DialogFactory.buildWheelDialog(title, "");
        WheelDialogFragment.Item dialogItem = WheelDialogFragment.buildItem(2);
        // Values come from getNumValues(1, 14, 1); the preset is the current threshold truncated
        // to kilowatts, so 2,500,000 mW preselects 2.
        dialogItem.setDataSource(SysUtils.Arrays.getNumValues(1, 14, 1))
                .label(ThemeManager.getString(R.string.elec_unit_kw_en))
                .currentValue(String.valueOf(transferMw2Kw(currentThreshold)));
        dialog.addItems(dialogItem);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = dialog.getSelectedValue(2);
                // Kilowatts to milliwatts: a pick of 3 becomes 3 * 1000 * 1000 = 3,000,000.
                int newThreshold = (int) (SysUtils.Format.formatInt(value) * 1000f * 1000f);
                mCmdHandler.onHappened(msgId, newThreshold);
                // The row text takes the chosen value at once, without waiting for the result that
                // doCmdAction reports.
                item.rightDesc = getThresholdDesc(newThreshold);
                item.notifyDataChanged();
            }
        });
        dialog.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialog.show(mBaseFragment);
    }

    /**
     * Formats a milliwatt threshold as whole kilowatts followed by the unit string; for example,
     * 3,000,000 gives 3 and then the kilowatt unit.
     */
    private String getThresholdDesc(int threshold) {
        return transferMw2Kw(threshold) + ThemeManager.getString(R.string.elec_unit_kw_en);
    }

    /**
     * 毫瓦转化为千瓦
     */
    private int transferMw2Kw(int threshold) {
        // Float division followed by a cast, so fractions are cut toward zero: 2,999,999 gives
        // 2.999999 and then 2.
        return (int) (threshold / 1000f / 1000f);
    }
}
