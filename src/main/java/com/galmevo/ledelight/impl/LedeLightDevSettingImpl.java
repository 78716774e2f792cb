/*
 * Builds the settings list for a lede light. The device-control section holds an optional
 * power-switch delay slider, an optional remote reboot item, restore factory and a desktop
 * shortcut. The adjust section holds Wi-Fi reset and an optional recover-after-power-loss toggle,
 * followed by the common device info rows. initData must succeed first, because it binds the
 * LedeLightDev and its ClibLedeLight, which the item builders dereference without checks. Write
 * actions check for admin permission and then send native commands through the device handle.
 */
package com.galmevo.ledelight.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.dev.LedeLightDev;
import com.galmevo.ledelight.ui.LedeLightResetWiFiFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.MsgDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.data.SimpleProgressData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.data.KitRs;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

public class LedeLightDevSettingImpl extends DefaultDevSettingImpl {

    private         LedeLightDev  mLedeLightDev            = null;
    private         ClibLedeLight mLedeLight               = null;
    /**
     * Slider positions index this array and delaySectionDesc in parallel: position 2 sends 12 and
     * shows the third label.
     */
    private         int[]         delaySectionValue        = { 0, 8, 12, 20 };
    private         String[]      delaySectionDesc         = { ThemeManager.getString(R.string.wlgt_power_switch_delay_close),
            ThemeManager.getString(R.string.wlgt_power_switch_delay_low),
            ThemeManager.getString(R.string.wlgt_power_switch_delay_mid),
            ThemeManager.getString(R.string.wlgt_power_switch_delay_high) };

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        // Returns false unless the base device is a LedeLightDev whose light data is present. The
        // instanceof test already rejects null.
        if(null != mBaseDev && mBaseDev instanceof LedeLightDev){
            mLedeLightDev = (LedeLightDev)mBaseDev;
            mLedeLight = mLedeLightDev.getLedeLight();
            return null != mLedeLight;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // Items are added in display order. An optional item is omitted whenever its builder
        // returns null.
        List<BaseHolderData> holderDatas = new ArrayList<>();
        // 1. 设备控制
        BaseHolderData title = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null);
        holderDatas.add(title);
        SimpleProgressData switchDelayItem = buildDelayOnOffItem();
        if(null != switchDelayItem) {
            holderDatas.add(switchDelayItem);
        }
        SimpleNextData rebootItem = buildWiFiRemoteReboot();
        if(rebootItem != null) {
            holderDatas.add(rebootItem);
        }
        BaseHolderData restoreFactoryItem = buildNoneItem(ThemeManager.getString(R.string.wlgt_restore_factory),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showRestoreFactoryDialog();
                    }
                });
        holderDatas.add(restoreFactoryItem);
        holderDatas.add(buildCommDesktopShortcut());

        // 2. 可调节项目
        BaseHolderData titleAdjust = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params), null, null);
        holderDatas.add(titleAdjust);
        SimpleNextData resetWiFiItem = buildNextItem(ThemeManager.getString(R.string.wlgt_reset_wifi),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LedeLightResetWiFiFragment.showThisPage(getContext(), mHandle);
                    }
                });
        holderDatas.add(resetWiFiItem);

        SimpleCheckData checkData = buildRecoverPowerItem();
        if(null != checkData){
            holderDatas.add(checkData);
        }

        holderDatas.addAll(buildCommDevInfoItems(mLedeLightDev));
        return holderDatas;
    }

    /**
     * 展示恢复出厂设置
     */
    private void showRestoreFactoryDialog() {
        MsgDialogFragment dialog = DialogFactory.buildMsgDialog(
                ThemeManager.getString(R.string.wlgt_restore_factory_desc),
                0);
        dialog.setTitle(R.string.bsvw_comm_warn);
        dialog.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                // The restore command runs only after the admin check passes. The tip toast
                // appears only when the result is 0, and other results show nothing.
                int rs = Clib.jniDevRestoreFactory(mHandle);
                if (rs == 0) {
                    AlertToast.showAlert(getContext(),
                            ThemeManager.getString(R.string.wlgt_restore_factory_tips));
                }
            }
        });
        dialog.setNegativeMsg(R.string.common_cancel, null);
        dialog.show(mBaseFragment);
    }

    /**
     * 构建掉电后恢复项目
     */
    private SimpleCheckData buildRecoverPowerItem(){
        final LedeLightOnStat stat = mLedeLight.getOnStat();
        // The toggle is offered only when the light reports an on-state that is valid.
        if(null != stat && stat.isValid()){
            SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(R.string.wlgt_recover_power), null, stat.isEnable(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    // A click from a view that is not a CheckBox counts as unchecked.
                    boolean check = (v instanceof CheckBox) && ((CheckBox) v).isChecked();
                    // Re-reads the on-state at click time instead of using the captured one, and
                    // creates a new object if it is gone.
                    LedeLightOnStat onStat = mLedeLight.getOnStat();
                    if(null == onStat){
                        onStat = new LedeLightOnStat();
                    }
                    onStat.setEnable(check);
                    if(check){
                        onStat.setType((byte) 3);
                    }else{
                        onStat.setType((byte) 1);
                    }
                    // The result is only logged, and the checkbox keeps whatever state the user
                    // gave it.
                    int rs = KitRs.clibRsMap(LedeLightDev.jniConfigOnState(mHandle, JniUtil.toJniClassName(LedeLightOnStat.class.getName()), onStat));
                    Log.Tools.i("send config on state result : " + rs);
                }
            });
            checkData.desc = ThemeManager.getString(R.string.wlgt_recover_power_desc);
            return checkData;
        }
        return null;
    }

    /**
     * 构建开关延时项目
     */
    private SimpleProgressData buildDelayOnOffItem(){
        if(mLedeLight.isSupportDelayOnOff()){
            // Linear search for the slider position matching the current delay. A delay of 12
            // stops at index 2. A delay of 5 runs the counter to 4, and the check below resets it
            // to 0.
            int defaultPos = 0;
            for (int tempDelay : delaySectionValue) {
                if (tempDelay == mLedeLight.getOnOffDelay()) {
                    break;
                }
                defaultPos++;
            }
            // delay value not among the known sections
            if (defaultPos >= delaySectionDesc.length) {
                defaultPos = 0;
            }
            final SimpleProgressData progressData = new SimpleProgressData();
            progressData.title = ThemeManager.getString(R.string.wlgt_power_switch_delay);
            progressData.minValue = 0;
            // Four sections give a range of 0 to 3.
            progressData.maxValue = delaySectionValue.length - 1;
            progressData.value = defaultPos;
            progressData.valueDesc = delaySectionDesc[defaultPos];
            progressData.mProgressListener = new SimpleProgressData.OnProgressListener() {
                @Override
                public void onProgress(SimpleProgressData data, int value) {
                    // Positions outside the section arrays are ignored, with no command sent.
                    if(value < 0 || value >= delaySectionDesc.length){
                        return;
                    }
                    int rs = KitRs.clibRsMap(LedeLightDev.jniConfigDelayOnOff(mHandle,
                            (byte)(delaySectionValue[value])));
                    Log.Tools.i("control delay onoff result : " + rs);
                    // The shown position and label change only on success. notifyDataChanged runs
                    // in every case, so after a failure the slider is redrawn at its previous
                    // position.
                    if(0 == rs){
                        data.value = value;
                        data.valueDesc = delaySectionDesc[value];
                    }
                    data.notifyDataChanged();
                }
            };
            return progressData;
        }
        return null;
    }

}
