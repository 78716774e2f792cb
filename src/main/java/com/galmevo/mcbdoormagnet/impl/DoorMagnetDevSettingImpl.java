/*
 * Builds the settings list for a door magnet slave and carries out its commands. initData must run
 * first. It binds the device and its two auto-guard settings, and returns false unless the device
 * is a DoorMagnetSlave that has both settings. provideItemData then assembles the rows. Each
 * auto-guard check row hands its new state to mCmdHandler with a command code, and doCmdAction
 * turns that code into a ctrlAutoGuard call on the matching setting. Volume keys change the ring
 * volume, and releaseAll drops the guard settings and releases the ring player.
 */
package com.galmevo.mcbdoormagnet.impl;

import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbdoormagnet.R;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetSlave;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SeekBarChoseData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 门磁设备设置界面的相关逻辑和数据处理封装
 *
 */
public class DoorMagnetDevSettingImpl extends DefaultDevSettingImpl {

    // 控制开关命令码定义
    private final static int CMD_WIFI_ON = 0x01;
    /**
     * doCmdAction handles CMD_WIFI_ON by updating mAutoGuardOff and CMD_WIFI_OFF by updating
     * mAutoGuardOn; the check rows built below send these codes.
     */
    private final static int CMD_WIFI_OFF = 0x02;

    /**
     * Auto-arm and auto-disarm settings are read from the slave in initData; their enable flags
     * are changed in place and then sent back with ctrlAutoGuard.
     */
    private ClibAutoGuard mAutoGuardOn = null;
    private ClibAutoGuard mAutoGuardOff = null;
    private DoorMagnetSlave mMagnetSlave = null;

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        super.initData(baseFragment);
        // 初始化设备参数
        if (mBaseDev instanceof DoorMagnetSlave) {
            mMagnetSlave = ((DoorMagnetSlave) mBaseDev);
            mAutoGuardOn = mMagnetSlave.getAutoGuardOn();
            mAutoGuardOff = mMagnetSlave.getAutoGuardOff();
            // Both settings are required because doCmdAction and the check row builders use them
            // without null checks.
            return mAutoGuardOn != null && mAutoGuardOff != null;
        }
        return false;
    }

    @Override
    public boolean doCmdAction(int cmdId, Object extra) {
        int ctrRet;
        switch (cmdId) {
            case CMD_WIFI_ON:
                // extra is cast to Boolean, so the caller must pass the checked state as a
                // Boolean; the setting is changed locally before ctrlAutoGuard sends it.
                mAutoGuardOff.setEnable((Boolean) extra);
                ctrRet = mMagnetSlave.ctrlAutoGuard(mAutoGuardOff);
                Log.Tools.i("control door magnet auto guard off: ret = " + ctrRet);
                break;
            case CMD_WIFI_OFF:
                mAutoGuardOn.setEnable((Boolean) extra);
                ctrRet = mMagnetSlave.ctrlAutoGuard(mAutoGuardOn);
                Log.Tools.i("control door magnet auto guard on: ret = " + ctrRet);
                break;
            default:
                // Any other command code is left to the base implementation.
                return super.doCmdAction(cmdId, extra);
        }
        // Only a return code of 0 counts as success; for example, a ctrlAutoGuard result of -1
        // makes this method return false.
        return ctrRet == 0;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void param) {
        List<BaseHolderData> dataList = new ArrayList<>();
        // 顶部描述
        BaseHolderData tipsData = buildTipsItems(ThemeManager.getString(R.string.drmg_auto_guard_des));
        dataList.add(tipsData);

        // The smart-control section, with its title and both auto-guard rows, appears only for the
        // ext types that isSupportAutoGuard accepts; the disarm row is added before the arm row.
        if (isSupportAutoGuard()) {
            // 联动控制
            BaseHolderData title1 = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null);
            dataList.add(title1);
            SimpleCheckData checkOffData = buildAutoGuardOffItem();
            if (checkOffData != null) {
                dataList.add(checkOffData);
            }
            SimpleCheckData checkOnData = buildAutoGuardOnItem();
            if (checkOnData != null) {
                dataList.add(checkOnData);
            }
        }

        // 设备控制
        BaseHolderData commTitle = buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null);
        dataList.add(commTitle);

        SeekBarChoseData ringItem = buildCommRingItem();
        if (ringItem != null) {
            dataList.add(ringItem);
        }

        // 远程关机
        if (mMagnetSlave.isSupportAbility((byte) 38)) {
            SimpleNextData controlData = buildCommRemoteShutdown(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                        return;
                    }
                    // The command targets this slave alone, with its serial as the only entry in
                    // the array; a toast appears only on a 0 result, while the result is logged
                    // either way.
                    int ret = mMagnetSlave.ctrlSimpleSlave((byte) 1,
                            new long[]{mMagnetSlave.getSn()});

                    if (ret == 0) {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_shutdown_success_desc));
                    }
                    Log.Tools.i("control door magnet remote shutdown, result = " + ret);
                }
            });
            if (controlData != null) {
                dataList.add(controlData);
            }
        }
        // 远程重启
        if (mMagnetSlave.isSupportAbility((byte) 37)) {
            // Ability 37 gates the remote reboot row; as with shutdown, only a 0 result shows the
            // success toast.
            SimpleNextData controlData = buildCommRemoteReboot(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int ret = mMagnetSlave.ctrlSimpleSlave((byte) 2,
                            new long[]{mMagnetSlave.getSn()});

                    if (ret == 0) {
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_reboot_success_desc));
                    }
                    Log.Tools.i("control door magnet remote reboot, result = " + ret);
                }
            });
            if (controlData != null) {
                dataList.add(controlData);
            }
        }
        // 设备信息
        dataList.addAll(buildCommDevInfoItems(mBaseDev));

        return dataList;
    }

    /** 创建自动布防开关 */
    private SimpleCheckData buildAutoGuardOnItem() {
        // The row starts from the stored auto-arm flag. Its click needs ADMIN permission, reads
        // the new state from the CheckBox (false for any other view), and passes it with
        // CMD_WIFI_OFF, which doCmdAction applies to mAutoGuardOn.
        SimpleCheckData data = buildCheckItem(ThemeManager.getString(R.string.drmg_guard_on),
                null, mAutoGuardOn.isEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 功能需要管理员权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        boolean checked = view instanceof CheckBox && ((CheckBox) view).isChecked();
                        mCmdHandler.onHappened(CMD_WIFI_OFF, checked);
                    }
                }
        );
        data.desc = ThemeManager.getString(R.string.drmg_guard_on_des);
        return data;
    }

    /** 创建自动撤防开关 */
    private SimpleCheckData buildAutoGuardOffItem() {
        // Same pattern as the auto-arm row, but it starts from the auto-disarm flag and sends
        // CMD_WIFI_ON, which doCmdAction applies to mAutoGuardOff.
        SimpleCheckData data = buildCheckItem(ThemeManager.getString(R.string.drmg_guard_off),
                null, mAutoGuardOff.isEnable(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 功能需要管理员权限
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        boolean checked = view instanceof CheckBox && ((CheckBox) view).isChecked();
                        mCmdHandler.onHappened(CMD_WIFI_ON, checked);
                    }
                }
        );
        data.desc = ThemeManager.getString(R.string.drmg_guard_off_des);
        return data;
    }

    /**
     * 是否是支持自动布防功能的设备
     */
    private boolean isSupportAutoGuard() {
        // Only ext types 36 and 43 are accepted; any other value, for example 37, returns false
        // and hides the auto-guard rows.
        int extType = mBaseDev.getExtType();
        if (extType == 36
                || extType == 43) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Each volume key moves both CommRingHelper channels 5 and 3 by one step, then
                // asks the fragment to refresh its page; the method returns true to report the key
                // as handled.
                CommRingHelper.getInstance().addVolume(5, 1);
                CommRingHelper.getInstance().addVolume(3, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                CommRingHelper.getInstance().subVolume(5, 1);
                CommRingHelper.getInstance().subVolume(3, 1);
                if (mBaseFragment != null) {
                    mBaseFragment.refreshPageUi();
                }
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean releaseAll() {
        // Both guard settings are dropped and the ring player is released before the base cleanup
        // runs.
        mAutoGuardOn = null;
        mAutoGuardOff = null;
        // 释放资源
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }

}
