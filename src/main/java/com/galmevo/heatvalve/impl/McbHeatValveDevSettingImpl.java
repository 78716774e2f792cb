/*
 * Builds the heat valve's device settings page and carries out its toggles. initData binds the
 * device and loads or creates the smart temperature timer. provideItemData then assembles the
 * rows, and their click handlers check ADMIN permission and pass a command id to mCmdHandler.
 * doCmdAction maps those ids to device control codes or to a timer upload. mTempTimer is shared
 * between the row builders and the command path, so initData has to succeed before either of them
 * runs.
 */
package com.galmevo.heatvalve.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.heatvalve.dev.McbHeatValveSlave;
import com.galmevo.heatvalve.ui.McbHeatValueSmartTempFragment;
import com.galmevo.heatvalve.ui.McbHeatValveDevTimeFragment;
import com.galmevo.timer.TimerDev;
import com.galmevo.timer.TimerInterface;
import com.galmevo.timer.ui.CommTimerListFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 地暖阀设备设置接口实现类
 */
public class McbHeatValveDevSettingImpl extends DefaultDevSettingImpl {

    /**
     * Command ids used between the click handlers and doCmdAction; any other id falls through to
     * the parent class.
     */
    private static final int CMD_WINDOW_FUN = 1;
    private static final int CMD_CHILD_LOCK = 2;
    private static final int CMD_CONST_TEMP = 3;

    private McbHeatValveSlave mAirConSlave = null;
    /**
     * Timer of type 6 behind the smart temperature row; findConstTempTimer makes sure it is
     * non-null once initData has succeeded, even when the device has no such timer.
     */
    private ClibHeatValveTimer mTempTimer = null;

    @Override
    public boolean initData(@NonNull BaseFragment baseFragment) {
        // Both conditions are needed: the parent must bind a device, and only a McbHeatValveSlave
        // is handled here. Otherwise false is returned and no field of this class is set.
        if (super.initData(baseFragment) && mBaseDev instanceof McbHeatValveSlave) {
            mAirConSlave = (McbHeatValveSlave) mBaseDev;
            findConstTempTimer();
            return true;
        }
        return false;
    }

    @Override
    public boolean doCmdAction(int actionId, Object actionData) {
        // Starts as a non-zero code, so a wrong actionData type or a missing timer interface ends
        // in false; only a device result of 0 counts as success.
        int result = -4;
        switch (actionId) {
            case CMD_WINDOW_FUN:
                if (actionData instanceof Boolean) {
                    // The Boolean becomes byte 1 or 0 and is sent with control code 134; the child
                    // lock branch does the same with 133.
                    int data = (Boolean) actionData ? 1 : 0;
                    result = mAirConSlave.ctrlHeatValve(134, (byte) data);
                }
                break;
            case CMD_CHILD_LOCK:
                if (actionData instanceof Boolean) {
                    int data = (Boolean) actionData ? 1 : 0;
                    result = mAirConSlave.ctrlHeatValve(133, (byte) data);
                }
                break;
            case CMD_CONST_TEMP:
                if (mBaseDev instanceof TimerDev && actionData instanceof Boolean) {
                    TimerInterface timerInt = ((TimerDev) mBaseDev).getTimerInterface();
                    if (timerInt != null) {
                        boolean enable = (Boolean) actionData;
                        // The local timer is flagged before the upload, so it already carries the
                        // new state even if timerSet returns non-zero.
                        mTempTimer.setEnable(enable);
                        result = timerInt.timerSet(mTempTimer);
                    }
                }
                break;
            default:
                return super.doCmdAction(actionId, actionData);
        }
        return result == 0;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // Row order is fixed: control title, window function, device time, desktop shortcut, then
        // the manual section, then device info rows.
        final List<BaseHolderData> retlist = new ArrayList<>();
        // 设备控制
        retlist.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        SimpleCheckData windowFunItem = buildWindowFunItem();
        if (windowFunItem != null) {
            retlist.add(windowFunItem);
        }
        SimpleNextData devTimeItem = buildSetDevTimeItem();
        if (devTimeItem != null) {
            retlist.add(devTimeItem);
        }
        SimpleNextData commonDesktopShortcut = buildCommDesktopShortcut();
        if (commonDesktopShortcut != null) {
            retlist.add(commonDesktopShortcut);
        }
        // 手动设置才有的功能
        if (mAirConSlave.getMode() == 0) {
            // Child lock, smart temperature and timer rows are added only when getMode() returns
            // 0. In any other mode the list goes straight from the control rows to the device info
            // rows, which always close it.
            retlist.add(buildTitleItem(ThemeManager.getString(R.string.htvl_manual_setting), null, null));
            SimpleCheckData childLockItem = buildChildLockItem();
            if (childLockItem != null) {
                retlist.add(childLockItem);
            }

            SimpleCheckData tempItem = buildSmartTempItem();
            if (tempItem != null) {
                retlist.add(tempItem);
            }

            SimpleNextData timerItem = buildCommTimerItem(CommTimerListFragment.class.getName());
            if (timerItem != null) {
                retlist.add(timerItem);
            }
        }

        retlist.addAll(buildCommDevInfoItems(mBaseDev));
        return retlist;
    }

    /**
     * Row for the smart temperature timer, with its range as the description and its enable flag
     * as the check state.
     */
    private SimpleCheckData buildSmartTempItem() {
        SimpleCheckData tempItem = buildCheckItem(ThemeManager.getString(R.string.cmac_smart_temp),
                getTempDesc(), mTempTimer.isEnable(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A timer with id 0 is treated as not yet set up, so there is nothing to
                        // toggle, and the tap opens the setup page instead.
                        if (mTempTimer.getId() == 0) {
                            McbHeatValueSmartTempFragment.showThisPage(mBaseFragment,
                                    mHandle, mTempTimer.getId());
                        } else {
                            if (!PermissionManager.checkPermission(
                                    PermissionLevel.ADMIN)) {
                                return;
                            }
                            boolean check = v instanceof CheckBox
                                    && ((CheckBox) v).isChecked();
                            // The local flag and the row are updated right after the command is
                            // handed off, without waiting for the device result.
                            mCmdHandler.onHappened(CMD_CONST_TEMP, check);
                            mTempTimer.setEnable(check);
                            refreshThisDataUi();
                        }
                    }
                });

        // Tapping the row body, unlike the check box, always opens the setup page, passing the
        // current id even when it is 0.
        tempItem.mItemClickListener =  new IItemClickListener<BaseHolderData>() {
            @Override
            public void onItemClick(View view, BaseHolderData data) {
                McbHeatValueSmartTempFragment.showThisPage(mBaseFragment,
                        mHandle, mTempTimer.getId());
            }
        };
        return tempItem;
    }

    /**
     * Returns an empty string when the timer is missing, has id 0 or is disabled. Both limits are
     * clamped to 5–30.5 before they are compared. For example, min 4 and max 4.5 both become 5 and
     * only one value is shown, while 18 and 22 show as a range.
     */
    private String getTempDesc() {
        StringBuilder sbBuilder = new StringBuilder();
        if (mTempTimer != null && mTempTimer.getId() != 0
                && mTempTimer.isEnable()) {
            float min = mTempTimer.getMinTemp();
            min = BsLogicUtils.Business.limitValue(5f, 30.5f, min).floatValue();

            float max = mTempTimer.getMaxTemp();
            max = BsLogicUtils.Business.limitValue(5f, 30.5f, max).floatValue();

            sbBuilder.append(UiUtils.TempHum.getCentTempDesc(min, 1));
            if (min != max) {
                sbBuilder.append("-").append(UiUtils.TempHum.getCentTempDesc(max, 1));
            }
        }
        return sbBuilder.toString();
    }

    /**
     * The check state comes from the device's current child lock flag; a tap without ADMIN
     * permission returns before any command is sent.
     */
    private SimpleCheckData buildChildLockItem() {
        return buildCheckItem(ThemeManager.getString(R.string.htvl_child_lock), null,
                mAirConSlave.isChildLock(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(
                                PermissionLevel.ADMIN)) {
                            return;
                        }
                        boolean check = v instanceof CheckBox
                                && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_CHILD_LOCK, check);
                    }
                });
    }

    private SimpleNextData buildSetDevTimeItem() {
        return buildNextItem(ThemeManager.getString(R.string.htvl_device_time), null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        McbHeatValveDevTimeFragment.showThisPage(mBaseFragment, mHandle);
                    }
                });
    }

    private SimpleCheckData buildWindowFunItem() {
        SimpleCheckData checkBase = buildCheckItem(ThemeManager.getString(R.string.htvl_open_window),
                null, mAirConSlave.isWindowFun(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(
                                PermissionLevel.ADMIN)) {
                            return;
                        }
                        boolean check = v instanceof CheckBox
                                && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_WINDOW_FUN, check);
                    }
                });
        checkBase.desc = ThemeManager.getString(R.string.htvl_open_window_desc);
        return checkBase;
    }

    /**
     * Tries the device's stored timer first, then a blank type 6 timer from the timer interface
     * that is not sent, and last a plain disabled object of type 6. This way mTempTimer is never
     * left null.
     */
    private void findConstTempTimer() {
        if (mBaseDev instanceof TimerDev) {
            TimerInterface timerInt = ((TimerDev) mBaseDev).getTimerInterface();
            if (timerInt != null) {
                // 查找定时器
                mTempTimer = mAirConSlave.getConstTempTimer();
                if (mTempTimer == null) {
                    // 没有找到，生成一个空对象，但不下发
                    mTempTimer = (ClibHeatValveTimer) timerInt.generateTimer((short) 6);
                }
            }
        }

        // Reached when the device has no timer interface, or when generateTimer also returns null.
        if (mTempTimer == null) {
            // 创建临时定时器对象
            mTempTimer = new ClibHeatValveTimer();
            mTempTimer.setEnable(false);
            mTempTimer.setType((short) 6);
        }
    }
}
