/*
 * Builds the settings list for a device bound as an McbWukongSlave and carries out the changes
 * made from it. initData must run first and return true, because the item builders use the slave
 * and its adjust data without null checks. provideItemData assembles control rows, adjust rows and
 * common rows, choosing some of them by device capability flags. Taps either open a wheel dialog
 * or a detail page, or pass an event id through mCmdHandler.onHappened to doCmdAction. doCmdAction
 * calls the device setter and copies the new value into the local adjust data, so the next rebuild
 * of the list shows it.
 */
package com.galmevo.mnwk.impl;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.commonaircon.ui.match.CmacCodeMatchFragment;
import com.galmevo.mnwk.R;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.dev.McbWukongSlave;
import com.galmevo.mnwk.ui.adjust.McbWkAutoAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOnoffAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkOrientationFragment;
import com.galmevo.mnwk.ui.adjust.McbWkParamAdjustFragment;
import com.galmevo.mnwk.ui.adjust.McbWkPositionAdjustFragment;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.dialog.toast.AlertToast;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleExpChildData;
import com.galmevo.view.recyview.data.SimpleExpandData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.view.recyview.impl.IItemClickListener;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 智能模块设置界面实现
 */
public class McbWkSmartSettingImpl extends DefaultDevSettingImpl {
    /** 本地默认空调校准延时*/
    private static final int DEF_ADJUST_DELAY = 15;

    /**
     * Set only when initData finds that the bound device is an McbWukongSlave; every builder and
     * click handler reads it directly.
     */
    private McbWukongSlave mMcbWkSlave;
    /**
     * Adjust data taken from the slave. The handlers write new values into it right after sending
     * them to the device, and the rows read it on each rebuild.
     */
    private ClibMcbWkAdjust mWkAdjust;
    /**
     * Keeps the LED group's expanded state across rebuilds, because buildLedItem makes a new
     * expand item each time the list is built.
     */
    private boolean mLedModeExpand = false;

    /**
     * Event ids sent through mCmdHandler.onHappened and matched in doCmdAction; a value equal to
     * one the superclass handles would stop that event reaching super.doCmdAction.
     */
    private static final int CMD_SYNC_RMT = 1;
    private static final int CMD_SYNC_AC_STAT = 2;
    private static final int CMD_SYNC_LED_MODE = 3;

    @Override
    public boolean setCmdHandler(CommCmdHandler commHandler) {
        // 设置刷新间隔到6秒
        if (commHandler != null) {
            // 6*1000 ms gives the 6-second refresh delay. A null handler skips this step but is
            // still passed to the superclass.
            commHandler.setRefreshDexDelayMs(6*1000);
        }
        return super.setCmdHandler(commHandler);
    }

    @Override
    public boolean initData(@NonNull BaseFragment fragment) {
        // The superclass runs first, and mBaseDev is read only after it returns.
        super.initData(fragment);
        if (mBaseDev != null && mBaseDev instanceof McbWukongSlave) {
            mMcbWkSlave = (McbWukongSlave) mBaseDev;
            mWkAdjust = mMcbWkSlave.getWkAdjust();
            // Returns false when the slave has no adjust data, as well as when the device is not
            // an McbWukongSlave.
            return mWkAdjust != null;
        }
        return false;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // Items are shown in the order they are added here.
        List<BaseHolderData> itemDatas = new ArrayList<>();

        // 设置
        itemDatas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        SimpleExpandData expandData = buildLedItem();
        if (expandData != null) {
            itemDatas.add(expandData);
            // The LED group's child rows are appended right after the group row, so they appear
            // beneath it.
            itemDatas.addAll(expandData.takeAllChildItems());
        }

        // 遥控器同步
        if (mWkAdjust.isSupportIrSyncCtrl()) {
            itemDatas.add(buildSyncRmt());
        }
        // 电器状态同步
        if (mWkAdjust.isSupportShockCtrl()) {
            itemDatas.add(buildSyncAcStat());
        }
        // 发送次数
        if (mWkAdjust.mNewFunctionVer) {
            itemDatas.add(buildIrSendCountItem());
        }

        // Add 通用条目
        itemDatas.add(buildCommDesktopShortcut());

        // 校准标题
        itemDatas.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params), null, null));
        // 校准
        buildParamAdjustItem(itemDatas);
        // 匹配
        buildMatchItem(itemDatas);
        // 空调调校延时
        if (mWkAdjust.mNewFunctionVer) {
            itemDatas.add(buildIrDelayItem());
        }
        // 开关校准
        if (mMcbWkSlave.isSupportOnoffCheck()) {
            // Shows auto check or on/off check, depending on what the adjust data supports.
            buildOnOffAdjustItem(itemDatas);
        }
        // 使用的面板支持并且不是单向通信，才会显示
        if (!mWkAdjust.isIrOneWay() && mMcbWkSlave.isSupportOrientation()) {
            // 位置校准
            buildIrtAjustItem(itemDatas);
        }
        // The address row appears only when the slave reports address setting support.
        if (mMcbWkSlave.isSupportAddrSet()) {
            // 地址设定选项
            buildPositionAdjust(itemDatas);
        }

        // AddCommDevInfoItems
        itemDatas.addAll(buildCommDevInfoItems(mMcbWkSlave));

        return itemDatas;
    }

    /**
     * 构造同步IR发送次数的item
     */
    private SimpleNextData buildIrSendCountItem() {
        // A count of 0 shows the "none" text. Any other count, for example 3, is formatted into
        // the retry description as "3".
        String value = mWkAdjust.mIrRetryCount == 0 ?
                ThemeManager.getString(R.string.mnwk_ir_retry_none) :
                String.format(ThemeManager.getString(R.string.mnwk_ir_retry_desc), String.valueOf(mWkAdjust.mIrRetryCount));

        return buildNextItem(ThemeManager.getString(R.string.mnwk_ir_retry_count),
                value, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Admin permission is checked here before the wheel opens, and again when the
                // choice is confirmed.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                showIrRetryWheel();
            }
        });
    }

    /**
     * 展示转轮来设置同步IR发送次数
     */
    private void showIrRetryWheel() {
        // The wheel index is the retry count itself: index 0 is "none", meaning zero, and indexes
        // 1 to 5 are the counts 1 to 5. The selected index can therefore be sent without
        // conversion.
        List<String> dataSource = new ArrayList<>(Arrays.asList(ThemeManager.getString(R.string.mnwk_ir_retry_none),
                "1", "2", "3", "4", "5"));
        String value0 = dataSource.get(0);
        // 确定当前值
        String currentValue;
        // A stored count that is negative or above 5 has no matching entry, so the wheel starts on
        // "none".
        if (mWkAdjust.mIrRetryCount >= 0 && mWkAdjust.mIrRetryCount < dataSource.size()) {
            currentValue = dataSource.get(mWkAdjust.mIrRetryCount);
        } else {
            currentValue = value0;
        }

        // The same key 2 is passed to getSelectedIndex when reading the choice back.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(dataSource);
        item.currentValue(currentValue);

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.mnwk_ir_retry_count), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // 获取选中的索引
                int index = dialogFragment.getSelectedIndex(2);
                int result = McbWukongSlave.jniMcbWkIrSendCount(mHandle, (byte) index);
                // The local count is updated whatever the native call returns; the result is only
                // logged.
                mWkAdjust.mIrRetryCount = (byte) index;
                // 刷新页面
                refreshThisDataUi();
                Log.Tools.i("control ir retry count" +
                        " value=%d, ret=%d", index, result);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * 构造空调校准延时的item
     */
    private SimpleNextData buildIrDelayItem() {
        // A stored delay of 0 is shown as the 15-second default.
        String value = String.format("%d" + ThemeManager.getString(R.string.fmwk_timeformat_seconds),
                mWkAdjust.mIrAdjustDelay == 0 ? DEF_ADJUST_DELAY : mWkAdjust.mIrAdjustDelay);
        return buildNextItem(ThemeManager.getString(R.string.mnwk_ir_delay_time),
                value, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                showIrDelayWheel();
            }
        });
    }

    /**
     * 展示转轮来改变智能模块校准空调延时
     */
    private void showIrDelayWheel() {
        // 构造容器
        String valueFormat = "%d" + ThemeManager.getString(R.string.fmwk_timeformat_seconds);
        String curValue = String.format(valueFormat,
                mWkAdjust.mIrAdjustDelay == 0 ? DEF_ADJUST_DELAY : mWkAdjust.mIrAdjustDelay);
        // Entries are multiples of DEF_ADJUST_DELAY: index 0 is 15 s and index 7 is 8*15 = 120 s.
        List<String> dataSource = new ArrayList<>(8); // 8项，最大值是两分钟
        for (int i = 0; i < 8; i++) {
            dataSource.add(String.format(valueFormat, (i + 1) * DEF_ADJUST_DELAY));
        }

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(dataSource);
        item.currentValue(curValue);

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.mnwk_ir_delay_time), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }

                // 获取选中的延时
                int v2Show = (dialogFragment.getSelectedIndex(2) + 1) * DEF_ADJUST_DELAY;
                short regulDelay = (short) v2Show;
                // 设置空调校准延时
                int result = McbWukongSlave.jniMcbWkIrAdjustDelay(mHandle, regulDelay);
                // As with the retry count, the local delay is stored even when the native call
                // fails.
                mWkAdjust.mIrAdjustDelay = regulDelay;
                // 刷新页面
                refreshThisDataUi();
                Log.Tools.i("control ir delay value," +
                        " v=%d, ret=%d", v2Show, result);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }


    private void buildParamAdjustItem(List<BaseHolderData> outList) {
        outList.add(buildNoneItem(ThemeManager.getString(R.string.bsvw_dev_setting_adjust_params),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        McbWkParamAdjustFragment.showThisPage(getContext(), mHandle);
                    }
                }));
    }


    /**
     * The match page opens only after the admin permission check passes.
     */
    private void buildMatchItem(List<BaseHolderData> outList) {
        outList.add(buildNoneItem(ThemeManager.getString(R.string.mnwk_match_type),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }
                        CmacCodeMatchFragment.showThisPage(getContext(), mHandle);
                    }
                }));
    }

    /**
     * The row title and the target page both depend on isSupportAutoCheck. A tap must pass the
     * admin check and then checkRFWukongStatus before any page opens.
     */
    private void buildOnOffAdjustItem(List<BaseHolderData> outList) {
        outList.add(buildNoneItem(mWkAdjust.isSupportAutoCheck() ?
                        ThemeManager.getString(R.string.cmac_code_adjust) :
                        ThemeManager.getString(R.string.mnwk_onoff_check),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        if (!checkRFWukongStatus()) {
                            return;
                        }
                        // Auto check support opens the auto adjust page with a 0 argument;
                        // otherwise the plain on/off check page opens.
                        if (mWkAdjust.isSupportAutoCheck()) {
                            McbWkAutoAdjustFragment.showThisPage(getContext(), mHandle, 0);
                        } else {
                            McbWkOnoffAdjustFragment.showThisPage(getContext(), mHandle);
                        }
                    }
                }));
    }

    /**
     * Follows the same gates as the on/off row: admin permission, then the IR code status check,
     * then a page chosen by isSupportAutoCheck.
     */
    private void buildIrtAjustItem(List<BaseHolderData> outList) {
        outList.add(buildNoneItem(mWkAdjust.isSupportAutoCheck() ?
                        ThemeManager.getString(R.string.mnwk_irt_adjust) :
                        ThemeManager.getString(R.string.mnwk_adjust_orientation),
                null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        if (!checkRFWukongStatus()) {
                            return;
                        }
                        if (mWkAdjust.isSupportAutoCheck()) {
                            McbWkPositionAdjustFragment.showThisPage(getContext(), mHandle, 0);
                        } else {
                            McbWkOrientationFragment.showThisPage(getContext(), mHandle);
                        }
                    }
                }));
    }

    private void buildPositionAdjust(List<BaseHolderData> outList) {
        // The row shows the address currently held in the adjust data.
        String value = String.valueOf(mWkAdjust.getAddr());
        outList.add(buildNextItem(ThemeManager.getString(R.string.mnwk_addr_set),
                value, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        showSelectPositionDialog();
                    }
                }));
    }

    private SimpleExpandData buildLedItem() {
        // curStatus marks which child row is checked. The rows are always-on, smart and off, in
        // that order; the first two appear only when supported, and the off row always appears.
        byte curStatus = mWkAdjust.getLedMode();

        List<SimpleExpChildData> childDatas = new ArrayList<>();
        // 灯模式：1 智能，2 关闭，3 常开
        if (mMcbWkSlave.isSupportLedOpenMode()) {
            childDatas.add(buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_on),
                    ThemeManager.getString(R.string.cmac_led_mode_on_desc), curStatus == 3));
        }
        if (mMcbWkSlave.isSupportLedSmartMode()) {
            childDatas.add(buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_smart),
                    ThemeManager.getString(R.string.cmac_led_mode_smart_desc), curStatus == 1));
        }
        childDatas.add(buildExpChildItem(ThemeManager.getString(R.string.cmac_led_mode_off),
                ThemeManager.getString(R.string.cmac_led_mode_off_desc), curStatus == 2));
        SimpleExpandData expandData = buildExpandItem(ThemeManager.getString(R.string.cmac_led_mode_ctl),
                mLedModeExpand, new IItemClickListener<BaseHolderData>() {
                    @Override
                    public void onItemClick(View v, BaseHolderData source) {
                        // A tap on the group header saves its new expanded state and rebuilds the
                        // list, so the child rows are shown or hidden.
                        if (mBaseFragment != null && source instanceof SimpleExpandData) { // 展开折叠按钮被点击
                            mLedModeExpand = ((SimpleExpandData) source).isExpand;
                            refreshThisDataUi();
                        }
                    }
                }, new IItemClickListener<SimpleExpChildData>() {
                    @Override
                    public void onItemClick(View v, SimpleExpChildData source) {
                        if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                            return;
                        }

                        // The mode is found by comparing the tapped child's title with the string
                        // resources. The off title gives 2 and the on title gives 3. The smart
                        // title, and any title that does not match, keeps 1.
                        byte mode = 1;
                        if (ThemeManager.getString(R.string.cmac_led_mode_off).equals(source.title)) {
                            mode = 2;
                        } else if (ThemeManager.getString(R.string.cmac_led_mode_on).equals(source.title)) {
                            mode = 3;
                        }

                        // The byte mode is boxed to a Byte here; doCmdAction unboxes it under
                        // CMD_SYNC_LED_MODE, which has no permission check of its own.
                        mCmdHandler.onHappened(CMD_SYNC_LED_MODE, mode);
                    }
                }, SysUtils.Arrays.toArray(childDatas));
        expandData.clickAutoCollapse = true;
        return expandData;
    }

    /**
     * 构造遥控器同步CheckBox
     */
    private SimpleCheckData buildSyncRmt() {
        SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(R.string.mnwk_remote_sync),
                null, mWkAdjust.isIrSyncCtrl(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A view that is not a CheckBox is treated as unchecked, so false is sent.
                        boolean isCkOn = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_SYNC_RMT, isCkOn);
                    }
                });
        // The description is set after building, because buildCheckItem receives null in its
        // place.
        checkData.desc = ThemeManager.getString(R.string.mnwk_remote_sync_desc);
        return checkData;
    }

    /**
     * 构造同步空调运行状态CheckBox
     */
    private SimpleCheckData buildSyncAcStat() {
        SimpleCheckData checkData = buildCheckItem(ThemeManager.getString(R.string.mnwk_shock_ctrl),
                null, mWkAdjust.isShockCtrl(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the remote sync box: only a checked CheckBox sends true.
                        boolean isCkOn = v instanceof CheckBox && ((CheckBox) v).isChecked();
                        mCmdHandler.onHappened(CMD_SYNC_AC_STAT, isCkOn);
                    }
                });
        checkData.desc = ThemeManager.getString(R.string.mnwk_shock_ctrl_desc);
        return checkData;
    }

    private void showSelectPositionDialog() {
        // 构造容器
        List<String> dataSource = UiUtils.TempHum.getCentTempList(1, 16);

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(dataSource);
        // Preselects the wheel by matching the current address as text.
        item.currentValue(String.valueOf(mWkAdjust.getAddr()));

        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.mnwk_addr_set), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取选中的索引
                byte value = (byte) (dialogFragment.getSelectedIndex(2) + 1);
                // Only the device call is made here; the adjust data is not written and the list
                // is not refreshed.
                int result = mMcbWkSlave.setAddr(value);
                Log.Tools.i("control position set,"
                        + "result : " + result);
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    @Override
    public boolean doCmdAction(int event, Object data) {
        // Set by whichever device setter runs; the method returns true only when that result is 0.
        int result;
        switch (event) {
            case CMD_SYNC_RMT:
                // 需要管理员权限
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // A denied permission returns true without calling the device, so the event
                    // still counts as handled.
                    return true;
                }

                // data must be a Boolean; buildSyncRmt sends the checkbox state.
                result = mMcbWkSlave.setIrSyncOnoff((Boolean) data);
                Log.Tools.i("rmt ir sync: ret = " + result);
                // The local flag is stored even when result is nonzero; the return value is the
                // only sign of failure.
                mWkAdjust.setIrSyncCtrl((Boolean) data);
                break;
            case CMD_SYNC_AC_STAT:
                // 需要管理员权限
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return true;
                }

                // Same pattern as remote sync: the device call comes first, then the local copy,
                // whatever the result.
                result = mMcbWkSlave.setSyncAirStat((Boolean) data);
                mWkAdjust.setShockCtrl((Boolean) data);
                Log.Tools.i("rmt  air stat sync: ret = " + result);
                break;
            case CMD_SYNC_LED_MODE:
                // The unboxing requires a Byte; the LED child handler supplies one.
                byte mode = (Byte) data;
                result = mMcbWkSlave.setLedMode(mode);
                mWkAdjust.setLedMode(mode);
                Log.Tools.i("control mcb wukong led state, " +
                                "result : " + result);
                break;
            default:
                // Any event id not listed above goes to the superclass.
                return super.doCmdAction(event, data);
        }

        return result == 0;
    }

    /**
     * When the device is offline, only the offline toast is shown and this still returns true.
     * When it is online, it returns false if the IR table is invalid or no IR code is matched.
     */
    private boolean checkRFWukongStatus() {
        // 设备在线时才检查红外码
        if (checkRFWukongOnlineStatus()) {
            // 当前没有红外码
            if (mMcbWkSlave.isIrtInvalid()) {
                // The invalid state is tested before hasIrtCode, so it shows the "obtaining data"
                // toast instead of the no-match reminder.
                AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.bsvw_comm_obtain_data));
                return false;
            } else if (!mMcbWkSlave.hasIrtCode()) {
                AlertToast.showAlert(mBaseFragment, ThemeManager.getString(R.string.mnwk_no_match_remind));
                return false;
            }
        }
        return true;
    }

    /**
     * 判断设备是否在线，如果不在线则提示
     *
     * @return 在线，即为true，否则为false
     */
    private boolean checkRFWukongOnlineStatus() {
        // 设备已经离线，提示
        if (!mMcbWkSlave.isOnline()) {
            // An offline device shows the offline toast once here; the caller decides whether to
            // go on.
            AlertToast.showAlert(getContext(), ThemeManager.getString(R.string.bsvw_comm_offline));
            return false;
        }
        return true;
    }
}
