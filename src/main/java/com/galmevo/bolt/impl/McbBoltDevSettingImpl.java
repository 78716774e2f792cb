/*
 * Builds the settings list for a bolt slave device and turns its toggles and dialog choices into
 * device commands. initData binds the slave and its WiFi data from mBaseDev, and provideItemData
 * then reads both to build the rows, so initData must succeed first. Row listeners check ADMIN
 * permission and then post a CMD_* key with a value through mCmdHandler.onHappened; these are the
 * same keys that doCmdAction switches on to call the slave. Several listeners also write the new
 * value into the slave's cached state and call refreshThisDataUi, so rows that depend on that
 * state are rebuilt at once. releaseAll drops both references.
 */
package com.galmevo.bolt.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.CommRingHelper;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.bolt.R;
import com.galmevo.bolt.data.ClibBoltWiFi;
import com.galmevo.bolt.dev.McbBoltSlave;
import com.galmevo.bolt.ui.McbBoltRemoterMgrFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbBoltDevSettingImpl extends DefaultDevSettingImpl {
    /**
     * Command keys posted through mCmdHandler and matched in doCmdAction. A key equal to any of
     * these is handled here and never reaches super.doCmdAction.
     */
    private static final int CMD_WIFI_ON = 1;
    private static final int CMD_WIFI_OFF = 2;
    private static final int CMD_PUSH_WARN = 3;
    private static final int CMD_NOTIFY_UN_LOCK = 4;
    private static final int CMD_UN_LOCK_TIME = 5;

    /**
     * Set only by initData and nulled by releaseAll. The build methods and click listeners
     * dereference both with no null check.
     */
    private ClibBoltWiFi mBoltWiFi = null;
    private McbBoltSlave mBoltSlave = null;

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        super.initData(fragment);
        // Returns false when the device is not a McbBoltSlave. It also returns false when the
        // slave has no WiFi data, even though mBoltSlave has already been assigned.
        if (mBaseDev instanceof McbBoltSlave) {
            mBoltSlave = (McbBoltSlave) mBaseDev;
            mBoltWiFi = mBoltSlave.getBoltWiFi();
            // 分开判断是防止获取到对象为空
            return mBoltWiFi != null;
        }
        return false;
    }

    @Override
    public boolean doCmdAction(int cmdKey, Object value) {
        // Stays -1 until a slave call returns, and only a device return code of 0 counts as
        // success.
        int result = -1;
        switch (cmdKey) {
            case CMD_WIFI_ON:
                // The first byte selects the action: 1 for the unlock switch here and 2 for the
                // lock switch below. Both cases pass the same trailing arguments. value must be a
                // Boolean, or the cast throws.
                result = mBoltSlave.ctrlWiFiLock((byte) 1, (Boolean)value, (byte) 8, (byte) 24);
                Log.Tools.d("control bolt wifi unlock ret = %d.", result);
                break;
            case CMD_WIFI_OFF:
                result = mBoltSlave.ctrlWiFiLock((byte) 2, (Boolean)value, (byte) 8, (byte) 24);
                Log.Tools.d("control bolt wifi lock ret = %d.", result);
                break;
            case CMD_PUSH_WARN:
                result = mBoltSlave.ctrlGuard((Boolean)value);
                Log.Tools.d("control bolt push warn ret = %d.", result);
                break;
            case CMD_NOTIFY_UN_LOCK:
                // Only the enable flag is toggled; the currently stored timeout is sent back
                // unchanged.
                result = mBoltSlave.ctrlUnlockTimeout((Boolean)value, (short) mBoltSlave.getUnlockTimeout());
                Log.Tools.d("control bolt unlock push warn ret = %d.", result);
                break;
            case CMD_UN_LOCK_TIME:
                // value must be a Short, which is what showChoseTimeDialog posts. Picking "15"
                // sends ctrlUnlockTimeout(true, 15), so choosing a time also turns the unlock
                // warning on.
                int minute = (Short)value;
                result = mBoltSlave.ctrlUnlockTimeout(true, (short) minute);
                Log.Tools.d("control bolt unlock time ret = %d. min = %d.", result, value);
                break;
            default:
                // Unknown keys return the base result directly and skip the result == 0 check
                // below.
                return super.doCmdAction(cmdKey, value);
        }
        return result == 0;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // Rows are built in display order: tips, then smart-control rows, push-message rows and
        // device-control rows, then device info. Builders that return null are skipped; of the
        // builders shown, only buildPushWarnTimeItem can return null.
        List<BaseHolderData> holderData = new ArrayList<>();
        holderData.add(buildTipsItems(ThemeManager.getString(R.string.bolt_auto_guard_des)));
        holderData.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null));
        SimpleCheckData unLock = buildUnLockItem();
        if(unLock != null) {
            holderData.add(unLock);
        }
        SimpleCheckData lock = buildLockItem();
        if(lock != null) {
            holderData.add(lock);
        }

        holderData.add(buildTitleItem(ThemeManager.getString(R.string.bolt_push_message), null, null));
        SimpleCheckData pushNotify = buildPushNotifyItem();
        if(pushNotify != null) {
            holderData.add(pushNotify);
        }
        SimpleCheckData pushNoClose = buildPushWarnItem();
        if(pushNoClose != null) {
            holderData.add(pushNoClose);
        }
        SimpleNextData pushTime = buildPushWarnTimeItem();
        if(pushTime != null) {
            holderData.add(pushTime);
        }

        holderData.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        SimpleNextData remoteCtrl = buildRemoteManagerItem();
        if (remoteCtrl != null) {
            holderData.add(remoteCtrl);
        }
        holderData.add(buildCommRingItem());

        // The shutdown and reboot rows are added only when the slave reports the matching ability
        // code.
        if (mBoltSlave.isSupportAbility((byte) 38)) {
            SimpleNextData shutdown = buildCommRemoteShutdown(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ctrlSimpleSlave takes an array of serial numbers; here it holds only this
                    // slave's SN. Byte 1 asks for shutdown and byte 2 for reboot. The toast shows
                    // only on a return of 0, while the log line is written in every case.
                    long sns[] = new long[1];
                    sns[0] = mBoltSlave.getSn();
                    int ret = mBoltSlave.ctrlSimpleSlave((byte) 1, sns);
                    if (ret == 0) {
                        AlertToast.showAlert(McbBoltDevSettingImpl.this.getContext(), ThemeManager.getString(R.string.bsvw_comm_shutdown_success_desc));
                    }
                    Log.Tools.i("control bolt remote shutdown, result = " + ret);
                }
            });
            if (shutdown != null) {
                holderData.add(shutdown);
            }
        }
        if (mBoltSlave.isSupportAbility((byte) 37)) {
            SimpleNextData reboot = buildCommRemoteReboot(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    long sns[] = new long[1];
                    sns[0] = mBoltSlave.getSn();
                    int ret = mBoltSlave.ctrlSimpleSlave((byte) 2, sns);
                    if (ret == 0) {
                        AlertToast.showAlert(McbBoltDevSettingImpl.this.getContext(), ThemeManager.getString(R.string.bsvw_comm_reboot_success_desc));
                    }
                    Log.Tools.i("control bolt remote reboot, result = " + ret);
                }
            });
            if (reboot != null) {
                holderData.add(reboot);
            }
        }
        holderData.addAll(buildCommDevInfoItems(mBaseDev));
        return holderData;
    }

    @Override
    public boolean releaseAll() {
        // These fields are read lazily by the row listeners, so release must come only after the
        // list built from them is no longer in use.
        mBoltWiFi = null;
        mBoltSlave = null;
        CommRingHelper.getInstance().releaseMediaPlay();
        return super.releaseAll();
    }

    private SimpleCheckData buildUnLockItem() {
        // The initial checked state comes from the WiFi data's unlock flag.
        SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(R.string.bolt_unlock), null, mBoltWiFi.isWiFiOnEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without ADMIN permission no command is posted; the handler is asked to refresh
                // instead.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                } else {
                    // A view that is not a CheckBox yields false.
                    boolean enableWiFiOn = v instanceof CheckBox && ((CheckBox)v).isChecked();
                    mCmdHandler.onHappened(CMD_WIFI_ON, enableWiFiOn);
                }
            }
        });
        checkData.desc = ThemeManager.getString(R.string.bolt_unlock_des);
        return checkData;
    }
    
    private SimpleCheckData buildLockItem() {
        SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(R.string.bolt_lock), null, mBoltWiFi.isWiFiOffEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                } else {
                    boolean enableWiFiOff = v instanceof CheckBox && ((CheckBox)v).isChecked();
                    mCmdHandler.onHappened(CMD_WIFI_OFF, enableWiFiOff);
                }
            }
        });
        checkData.desc = ThemeManager.getString(R.string.bolt_lock_des);
        return checkData;
    }

    private SimpleCheckData buildPushNotifyItem() {
        return buildCheckItem(ThemeManager.getString(R.string.bolt_push_warn_notify), null,
                mBoltSlave.isGuard(), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            mCmdHandler.doRefreshNow();
                        } else {
                            boolean checked = v instanceof CheckBox && ((CheckBox)v).isChecked();
                            mCmdHandler.onHappened(CMD_PUSH_WARN, checked);
                            // 手动刷新页面数据
                            mBoltSlave.setGuard(checked);
                            refreshThisDataUi();
                        }
                    }
                });
    }

    private SimpleNextData buildRemoteManagerItem() {
        return buildNextItem(ThemeManager.getString(R.string.bolt_remote_controller_manage), null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the remote controller page using the host fragment and this device's
                // handle.
                McbBoltRemoterMgrFragment.showThisPage(mBaseFragment,  mHandle);
            }
        });
    }

    private SimpleCheckData buildPushWarnItem() {
        // Shown as checked only when guard and unlock-timeout are both enabled.
        boolean isEnable = mBoltSlave.isGuard() && mBoltSlave.isUnlockTimeoutEnable();
        return buildCheckItem(ThemeManager.getString(R.string.bolt_warn_notify_unlock_door), null, isEnable, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v instanceof CheckBox) {
                    CheckBox cb = (CheckBox)v;
                    boolean isChecked = cb.isChecked();
                    // Turning the switch on while guard is off is refused locally: the box is
                    // unchecked, a tip is shown and nothing is sent. Turning it off always goes on
                    // to the permission check.
                    if (isChecked && !mBoltSlave.isGuard()) {
                        // 自动布防关闭时无法开启此功能
                        cb.setChecked(false);
                        AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bolt_open_push_warn_tip));
                    } else {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            mCmdHandler.doRefreshNow();
                        } else {
                            mCmdHandler.onHappened(CMD_NOTIFY_UN_LOCK, isChecked);
                            // 手动刷新页面数据
                            mBoltSlave.setUnlockTimeoutEnable(isChecked);
                            refreshThisDataUi();
                        }
                    }
                }
            }
        });
    }

    private SimpleNextData buildPushWarnTimeItem() {
        // With a timeout of 10, the description becomes "10" followed by the unit string.
        if (mBoltSlave.isGuard() && mBoltSlave.isUnlockTimeoutEnable()) {
            String des = String.valueOf(mBoltSlave.getUnlockTimeout()) +
                    ThemeManager.getString(R.string.bolt_unlock_time_unit);
            return buildNextItem(ThemeManager.getString(R.string.bolt_warn_notify_unlock_door_time),
                    des, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showChoseTimeDialog();
                        }
                    });
        }
        return null;
    }

    private void showChoseTimeDialog() {
        WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(ThemeManager.getString(R.string.bolt_warn_notify_unlock_door_time), null);
        // Column index 2 is used both here and in getSelectedValue(2), so the two must match.
        WheelDialogFragment.Item minuteItem = WheelDialogFragment.buildItem(2);
        List<String> minuteSource = new ArrayList<>();
        // Yields 12 choices: 5, 10, … 60 minutes.
        for(int index = 5; index <= 60; index += 5) {
            minuteSource.add(String.valueOf(index));
        }
        minuteItem.setDataSource(minuteSource).label(ThemeManager.getString(R.string.fmwk_timeformat_min));
        minuteItem.currentValue(String.valueOf(mBoltSlave.getUnlockTimeout()));
        dialogFragment.addItems(minuteItem);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    mCmdHandler.doRefreshNow();
                } else {
                    String value = dialogFragment.getSelectedValue(2);
                    // A selected value of "25" parses to 25, is posted as short 25 and cached as
                    // byte 25. The largest choice, 60, fits in a byte.
                    int minute = SysUtils.Format.formatInt(value);
                    mCmdHandler.onHappened(CMD_UN_LOCK_TIME, (short) minute);
                    mBoltSlave.setUnlockTimeout((byte) minute);
                    refreshThisDataUi();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        // The dialog is shown on the host fragment; Cancel only closes it.
        dialogFragment.show(mBaseFragment);
    }
}
