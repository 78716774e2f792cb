/*
 * Builds the settings page for an air-conditioner controller: type selection, energy-policy mode
 * and temperature, how many sub-devices appear on the main screen, and device info rows. initData
 * must succeed first, because every builder dereferences the cached device and its status. The
 * policy dialog uses AcCtrlUtilHelper lists and turns the wheel positions back into a mode code
 * and an encoded temperature before sending them to the device.
 */
package com.galmevo.centercontroller.impl;

import android.support.annotation.NonNull;
import android.view.View;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.centercontroller.R;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.WifiAcCtrlDev;
import com.galmevo.centercontroller.help.AcCtrlUtilHelper;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.ui.AcCtrlSelectTypeFragment;
import com.galmevo.centercontroller.ui.AcCtrlSetDevShowFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;

import java.util.ArrayList;
import java.util.List;

public class AcCtrlDevSettingImpl extends DefaultDevSettingImpl {
    private AbsAcCtrlDev mAcCtrlDev;
    /**
     * Status snapshot taken in initData; the brand and policy fields read from it drive every item
     * below.
     */
    private ClibAcCtrlStat mStat;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // The superclass sets mBaseDev. Returning false when the device is not an AbsAcCtrlDev, or
        // has no status, keeps the page from building with a null mStat.
        super.initData(fragment);
        if (mBaseDev instanceof AbsAcCtrlDev) {
            mAcCtrlDev = (AbsAcCtrlDev) mBaseDev;
            if (mAcCtrlDev != null) {
                mStat = mAcCtrlDev.getAcCtrlStat();
            }
        }
        return mStat != null;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        List<BaseHolderData> result = new ArrayList<>();
        // The items appear in this order: control title, type, energy policy, main-screen count,
        // info title, reboot (Wi-Fi only), then common device info.
        result.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        result.add(buildNextItem(ThemeManager.getString(R.string.ctrl_setting_dev_type), getBranddesc(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcCtrlSelectTypeFragment.showThisPage(getContext(), mHandle, true);
            }
        }));
        result.add(buildNextItem(ThemeManager.getString(R.string.ctrl_setting_energy), getPolicyDesc(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showSetPolicyParamDialog();
                    }
                }));

        result.add(buildNextItem(ThemeManager.getString(R.string.ctrl_setting_main_show), getMainDevShowNum(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AcCtrlSetDevShowFragment.showThisPage(getContext(), mHandle);
            }
        }));

        // 设备信息
        result.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_dev_info), null, null));
        // 远程重启
        if (mBaseDev instanceof WifiAcCtrlDev) {
            result.add(buildWiFiRemoteReboot());
        }
        // 设备相关信息
        result.addAll(buildCommDevInfoItems(mBaseDev));
        return result;
    }

    private String getBranddesc() {
        // Stays null when the brand is set but unmatched, or when it is DAJIN with a mode code
        // that is neither old nor new.
        String detailDesc = null;
        if (mAcCtrlDev.isSetBrandCode()) {
            if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DAJIN) {
                if (mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_OLD) {
                    detailDesc = ThemeManager.getString(R.string.ctrl_type_old_dajin);
                } else if (mStat.mModeCode == ClibAcCtrlStat.TYPE_MODE_DAJIN_NEW) {
                    detailDesc = ThemeManager.getString(R.string.ctrl_type_new_dajin);
                }
            } else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_GELI) {
                detailDesc = ThemeManager.getString(R.string.ctrl_type_geli);
            } else if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
                detailDesc = ThemeManager.getString(R.string.ctrl_type_dongzhi);
            }
        } else {
            detailDesc = ThemeManager.getString(R.string.ctrl_no_set_type);
        }
        return detailDesc;
    }

    private String getPolicyDesc() {
        // Starts from the cold mode so that any unmatched mode code still shows a label. Codes
        // 1..5 follow the order of getModeList.
        String modeDesc = ThemeManager.getString(R.string.cmac_mode_cold);
        // 获取拓展模式描述
        byte mode = mStat.getPolicyMode();
        if (mode == 1) {
            modeDesc = ThemeManager.getString(R.string.cmac_mode_cold);
        } else if (mode == 2) {
            modeDesc = ThemeManager.getString(R.string.cmac_mode_hum);
        } else if (mode == 3) {
            modeDesc = ThemeManager.getString(R.string.cmac_mode_wind);
        } else if (mode == 4) {
            modeDesc = ThemeManager.getString(R.string.cmac_mode_hot);
        } else if (mStat.mPolicyMode == 5) {
            modeDesc = ThemeManager.getString(R.string.cmac_mode_auto);
        }

        // 获取拓展温度
        float temperature = mStat.getPolicyTemp();
        // 温度描述：整数不保留小数，否则保留一位小数
        String temperatureDesc = UiUtils.TempHum.
                getCentTempDesc(temperature, temperature%1 == 0 ? 0 : 1);
        // The mode name and the temperature are joined with no separator. For example, 21.5 is
        // shown with one decimal and 24 with none.
        return modeDesc + temperatureDesc;
    }

    /**
     * 展示策略参数设置对话框
     */
    private void showSetPolicyParamDialog() {
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString
                (R.string.ctrl_setting_energy), "");

        // Wheel IDs 1 and 3 are the keys read back with getSelectedIndex in the OK handler, so the
        // two places must stay matched.
        WheelDialogFragment.Item item1 = WheelDialogFragment.buildItem(1);
        // Mode code m sits at list index m - 1.
        item1.setDataSource(AcCtrlUtilHelper.getModeList(mStat.mBrandCode))
                .currentIndex(mStat.mPolicyMode -1).sizeText(R.dimen.bsvw_font_big);

        WheelDialogFragment.Item item2 = WheelDialogFragment.buildItem(3);
        int index = 0;
        if (mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI) {
            // For example, a policy temperature of 21.5 gives (21.5 - 18) / 0.5 = 7.
            index = (int) ((mStat.getPolicyTemp()-18)/(float)0.5);
        } else {
            // For example, 24 gives index 8 in the list that starts at 16.
            index = (int) (mStat.getPolicyTemp() - 16) / 1;
        }
        item2.label(UiUtils.TempHum.getTempUnit()).setDataSource(AcCtrlUtilHelper.getTempList(mStat.mBrandCode));
        item2.currentIndex(index).sizeText(R.dimen.bsvw_font_big);

        dialogFragment.addItems(item1, item2);

        dialogFragment.setPositiveMsg(
                R.string.bsvw_comm_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Converts the list index back to a mode code, so index 0 becomes mode 1.
                        int mode = dialogFragment.getSelectedIndex(1) + 1;
                        // The wheel shows the user's unit: the °C value comes from its position,
                        // the inverse of the index worked out above.
                        int tempIdx = dialogFragment.getSelectedIndex(3);
                        // For example, DONGZHI index 7 gives 21.5, and index 8 on another brand
                        // gives 24.
                        float cent = mStat.mBrandCode == ClibAcCtrlStat.TYPE_BRAND_DONGZHI ? 18 + tempIdx * 0.5F : 16 + tempIdx;
                        // Sets the half-degree bit when needed, as the DONGZHI encoding requires.
                        byte temp = AcCtrlUtilHelper.localToTemp(cent, mStat.mBrandCode);
                        // A non-zero return means the command failed and only triggers a toast;
                        // the page is not refreshed here.
                        if (((AbsAcCtrlDev) mBaseDev).ctrlPolicyParam((byte) mode, temp) != 0) {
                            AlertToast.showAlert(ThemeManager.getString(R.string.bsvw_comm_fail));
                        }
                    }
                });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    private String getMainDevShowNum() {
        // Counts the stored rows under this controller that are flagged for the main screen. A
        // null or empty result shows 0 followed by the unit.
        List<SubCtrlDevDataHelper.SubCtrlDevDataItem> items = SubCtrlDevDataHelper.getHelper().queryItem(mBaseDev.getSn());
        int count = 0;
        if(items != null && items.size() > 0){
            for (SubCtrlDevDataHelper.SubCtrlDevDataItem item : items) {
                if (item.isShowMain) {
                    count ++;
                }
            }
        }
        return count + ThemeManager.getString(R.string.ctrl_sub_dev_num_unit);
    }
}
