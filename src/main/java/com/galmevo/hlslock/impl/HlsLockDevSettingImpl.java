/*
 * Builds the settings list for a smart lock device page and turns the user's edits into commands
 * on the lock. initData must succeed first, because it binds the lock object and its status
 * snapshot, and every item builder and command reads them. Item listeners check ADMIN permission
 * and hand a command key and value to the command handler; doCmdAction maps those same keys to
 * lock calls. Several listeners also write the new value into the local status and redraw. A
 * single Handler task asks the lock for its status after each accepted command and every 60
 * seconds, and releaseAll stops it.
 */
package com.galmevo.hlslock.impl;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.hlslock.R;
import com.galmevo.hlslock.data.ClibHlsLockStat;
import com.galmevo.hlslock.dev.HlsLockSlave;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.WheelDialogFragment;
import com.galmevo.view.recyview.BaseHolderData;
import com.galmevo.view.recyview.data.SimpleCheckData;
import com.galmevo.view.recyview.data.SimpleNextData;
import com.galmevo.wukit.permission.PermissionLevel;
import com.galmevo.wukit.permission.PermissionManager;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能门锁配置页面数据加载类.
 */
public class HlsLockDevSettingImpl extends DefaultDevSettingImpl {

    /** 门铃推送配置项 */
    private static final int CMD_BELL_PUSH = 0x01;
    /** 开锁推送配置项 */
    private static final int CMD_UNLOCK_PUSH = 0x02;
    /** 自动锁门配置项 */
    private static final int CMD_AUTO_LOCK = 0x03;
    /** 关锁延迟时长配置项 */
    private static final int CMD_KEEP_UNLOCK = 0x04;
    /** 设备语言配置项 */
    private static final int CMD_DEVICE_LANGUAGE = 0x05;
    /** 设备音量配置项 */
    private static final int CMD_DEVICE_VOICE = 0x06;
    /** 关锁延迟选项 */
    private int[] mHoldSecItems = new int[] {5, 10, 15, 30, 45, 60, 120, 180 ,240};
    /** 发指令后的延迟查询状态时间. */
    private static final int DELAY_QUERY_CMD = 3000;
    /** 默认间隔查询状态的周期. */
    private static final int DELAY_QUERY_STAT = 60000;
    /** 定时查询状态的 handler */
    private Handler mHandler = new Handler();
    /** 定时查询状态的任务 */
    private Runnable mQueryStatTask = new Runnable() {
        // Runs on the Handler's thread. After querying it reposts itself, so once started the
        // query repeats every DELAY_QUERY_STAT ms until the callbacks are removed.
        @Override
        public void run() {
            // Skipped until initData has bound the lock; the task still reschedules, so later runs
            // can query.
            if (mHlsLockSlave != null) {
                int result = mHlsLockSlave.queryDevStat();
                Log.Activity.d("hls lock is query stat : %d.", result);
            }
            /* 周期性地查询设备状态，防止状态不同步的问题出现. */
            mHandler.postDelayed(mQueryStatTask, DELAY_QUERY_STAT);
        }
    };

    /**
     * Set only by initData, and only when the base device is a HlsLockSlave; doCmdAction and the
     * query task call into it.
     */
    private HlsLockSlave mHlsLockSlave;
    /**
     * Status snapshot that the item builders read for current values. Listeners also write edits
     * into it, so the list redraws with the new value before the next status query arrives.
     */
    private ClibHlsLockStat mHlsLockStat;

    /**
     * Removing every callback and message on mHandler ends the self-reposting query task, which
     * would otherwise keep running after release.
     */
    @Override
    public boolean releaseAll() {
        /* 清除所有 handler 的等待任务. */
        mHandler.removeCallbacksAndMessages(null);
        return super.releaseAll();
    }

    /**
     * 开始查询状态信息.
     * @param delayMs 延迟时间,单位：毫秒.
     */
    private void startQueryStatInfo(int delayMs) {
        // Drops any pending query first, so at most one chain of the task is scheduled. For
        // example, a command sent 10 s into a 60 s wait replaces that wait with a 3 s one, and the
        // 60 s period restarts after it.
        mHandler.removeCallbacks(mQueryStatTask);
        // A zero or negative delay posts the query to run as soon as the Handler reaches it.
        if (delayMs <= 0) {
            mHandler.post(mQueryStatTask);
        } else {
            mHandler.postDelayed(mQueryStatTask, delayMs);
        }
    }

    @Override
    public void setPageFragment(@NonNull BaseFragment pageFragment) {
        super.setPageFragment(pageFragment);
        // Queries status as soon as the page is attached, which also starts the periodic cycle.
        startQueryStatInfo(0);
    }

    @Override
    public boolean setCmdHandler(CommCmdHandler cmdHandler) {
        // A null handler reaches the superclass unchanged; otherwise the command delay is set to
        // 10000 ms first.
        if (cmdHandler != null) {
            cmdHandler.setCmdDelayMs(10000);
        }
        return super.setCmdHandler(cmdHandler);
    }

    @Override
    public boolean onKitEventReceived(int event, int handle, int errId) {
        switch (event) {
            // Event 1723 is consumed here: it triggers an immediate status query and is not passed
            // on to the superclass.
            case 1723:
                /* 收到该事件后立即查询设备状态. */
                startQueryStatInfo(0);
                return true;

            default:
                break;
        }
        return super.onKitEventReceived(event, handle, errId);
    }

    @Override
    public boolean initData(@NonNull BaseFragment pageFragment) {
        // The result is true only when the superclass succeeds and a status snapshot is bound, so
        // the item builders can rely on mHlsLockStat.
        boolean suc = super.initData(pageFragment);
        if (suc) {
            /* 防止 SDK 中设备类型发生改变 */
            if (mBaseDev instanceof HlsLockSlave) {
                mHlsLockSlave = (HlsLockSlave) mBaseDev;
                mHlsLockStat = mHlsLockSlave.getLockStat();
            }
            // This is false when the device is not a HlsLockSlave and no earlier call bound a
            // status.
            suc = mHlsLockStat != null;
        }
        return suc;
    }

    @Override
    public boolean doCmdAction(int cmdKey, Object cmdValue) {
        // Each lock setter reports success as 0. Any other return turns the result false and skips
        // the follow-up refresh and query.
        boolean result = true;
        switch (cmdKey) {
            case CMD_BELL_PUSH:
                // Values must arrive with the types the listeners send: Boolean for the three
                // switches and Byte for hold time, language and volume. Any other type throws
                // ClassCastException on unboxing.
                boolean isBellPushEnable = (boolean) cmdValue;
                if (mHlsLockSlave.setDoorbellPushEnable(isBellPushEnable) != 0) {
                    result = false;
                }
                break;
            case CMD_UNLOCK_PUSH:
                boolean isUnlockPushEnable = (boolean) cmdValue;
                if (mHlsLockSlave.setUnlockPushEnable(isUnlockPushEnable) != 0) {
                    result = false;
                }
                break;
            case CMD_AUTO_LOCK:
                boolean isAutoLock = (boolean) cmdValue;
                if (mHlsLockSlave.setAutoLock(isAutoLock) != 0) {
                    result = false;
                } else {
                    // Redraws first, then checks the lock 3 s later, so the list reflects what the
                    // device actually applied.
                    refreshThisDataUi();
                    startQueryStatInfo(DELAY_QUERY_CMD);
                }
                break;
            case CMD_KEEP_UNLOCK:
                byte unlockHoldTime = (byte) cmdValue;
                if (mHlsLockSlave.setUnlockHoldTime(unlockHoldTime) != 0) {
                    result = false;
                } else {
                    startQueryStatInfo(DELAY_QUERY_CMD);
                }
                break;
            case CMD_DEVICE_LANGUAGE:
                byte languageId = (byte) cmdValue;
                if (mHlsLockSlave.setDevLanguage(languageId) != 0) {
                    result = false;
                } else {
                    startQueryStatInfo(DELAY_QUERY_CMD);
                }
                break;
            case CMD_DEVICE_VOICE:
                byte volumeId = (byte) cmdValue;
                if (mHlsLockSlave.setDevVolume(volumeId) != 0) {
                    result = false;
                } else {
                    refreshThisDataUi();
                    startQueryStatInfo(DELAY_QUERY_CMD);
                }
                break;
            default:
                // Keys not handled here fall back to the superclass.
                result = super.doCmdAction(cmdKey, cmdValue);
                break;
        }

        Log.Fragment.d("hls lock send cmd key : %d, result = %s.", cmdKey, result);
        return result;
    }

    @Override
    public List<BaseHolderData> provideItemData(Void none) {
        // The list order is: smart-control title, doorbell push, unlock push, device-control
        // title, auto lock, hold time (only while auto lock is on), language, volume, then the
        // common device info. Builders that return null are left out.
        List<BaseHolderData> items = new ArrayList<>();
        // 智能控制
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_smart_control), null, null));
        // 门铃推送
        SimpleCheckData bellPushItem = buildDoorbellPushItem();
        if (bellPushItem != null) {
            items.add(bellPushItem);
        }

        // 开锁推送
        SimpleCheckData unlockPushItem = buildUnlockPushItem();
        if (unlockPushItem != null) {
            items.add(unlockPushItem);
        }

        // 设备控制
        items.add(buildTitleItem(ThemeManager.getString(R.string.bsvw_dev_setting_device_control), null, null));
        // 自动锁门
        SimpleCheckData autoLockItem = buildAutoLockItem();
        if (autoLockItem != null) {
            items.add(autoLockItem);
        }

        // 关锁延迟
        SimpleNextData keepLockItem = buildKeepUnlockItem();
        if (keepLockItem != null) {
            items.add(keepLockItem);
        }

        // 设备语言
        SimpleNextData devLanguageItem = buildDevLanguageItem();
        if (devLanguageItem != null) {
            items.add(devLanguageItem);
        }

        // 设备音量
        SimpleNextData devVolumeItem = buildDevVolumeItem();
        if (devVolumeItem != null) {
            items.add(devVolumeItem);
        }

        // 添加通用的设备信息
        items.addAll(buildCommDevInfoItems(mBaseDev));
        return items;
    }

    /**
     * 构建 门铃推送配置项.
     */
    private SimpleCheckData buildDoorbellPushItem() {
        String itemName = ThemeManager.getString(R.string.hlsl_doorbell_push);
        // The switch starts at the stored state. A click without ADMIN permission sends no
        // command.
        return buildCheckItem(itemName, null, mHlsLockStat.isDoorBellPushEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // 取消用户的修改.
                    mCmdHandler.doRefreshNow();
                    return;
                }
                // A view that is not a CheckBox reads as disabled.
                boolean isEnable = view instanceof CheckBox && ((CheckBox) view).isChecked();
                mCmdHandler.onHappened(CMD_BELL_PUSH, isEnable);
            }
        });
    }

    /**
     * 构建 开锁推送配置项.
     */
    private SimpleCheckData buildUnlockPushItem() {
        String itemName = ThemeManager.getString(R.string.hlsl_unlock_push);
        return buildCheckItem(itemName, null, mHlsLockStat.isUnlockPushEnable(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // 取消用户的修改.
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean isEnable = view instanceof CheckBox && ((CheckBox) view).isChecked();
                mCmdHandler.onHappened(CMD_UNLOCK_PUSH, isEnable);
            }
        });
    }

    /**
     * 构建 自动锁门配置项.
     */
    private SimpleCheckData buildAutoLockItem() {
        String itemName = ThemeManager.getString(R.string.hlsl_auto_lock);
        return buildCheckItem(itemName, null, mHlsLockStat.isAutoLock(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // 取消用户的修改.
                    mCmdHandler.doRefreshNow();
                    return;
                }
                boolean isEnable = view instanceof CheckBox && ((CheckBox) view).isChecked();
                mCmdHandler.onHappened(CMD_AUTO_LOCK, isEnable);
                // Writes the new state locally and redraws at once, which adds or removes the
                // hold-time item before the lock confirms.
                mHlsLockStat.setAutoLock(isEnable);
                refreshThisDataUi();
            }
        });
    }

    /**
     * 构建 关锁延迟配置项.
     */
    private SimpleNextData buildKeepUnlockItem() {
        if (!mHlsLockStat.isAutoLock()) {
            /* 只有自动锁门才显示该配置项. */
            return null;
        }
        String itemName = ThemeManager.getString(R.string.hlsl_keep_unlock);
        // The stored hold time is passed to getUnlockTime as seconds.
        String unlockTime = getUnlockTime(mHlsLockStat.getUnlockHoldTime());
        return buildNextItem(itemName, unlockTime, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without ADMIN permission the click does nothing and no dialog opens.
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    return;
                }
                showChoseUnlockTimeDialog();
            }
        });
    }

    /**
     * 构建时间显示.
     * @param second  时间，单位：秒.
     * @return  拼接好的时间字符串.
     */
    private String getUnlockTime(int second) {
        // Under a minute shows seconds, e.g. 45 gives "45" plus the seconds label. Otherwise it
        // shows whole minutes by integer division, e.g. 120 gives "2" plus the minutes label.
        if (second < 60) {
            return second + ThemeManager.getString(R.string.fmwk_timeformat_second);
        }

        return second/60 + ThemeManager.getString(R.string.fmwk_timeformat_mins_full);
    }

    private void showChoseUnlockTimeDialog() {
        List<String> holdTimes = new ArrayList<>(mHoldSecItems.length);
        // Preselects the first option equal to the current hold time. With no match the wheel
        // starts at index 0.
        int defSel = 0;
        for (int i = 0; i < mHoldSecItems.length; i++) {
            holdTimes.add(getUnlockTime(mHoldSecItems[i]));
            if (defSel <= 0 &&
                    mHlsLockStat.getUnlockHoldTime() == mHoldSecItems[i]) {
                defSel = i;
            }
        }

        // The wheel column is created under key 2 and read back with the same key on confirm.
        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(holdTimes).currentIndex(defSel);
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hlsl_keep_unlock), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // 取消用户的修改.
                    return;
                }
                int selPos = dialogFragment.getSelectedIndex(2);
                // The index is range-checked before it is used to read mHoldSecItems.
                if (selPos >= 0 && selPos < mHoldSecItems.length) {
                    // Sends the command, then stores the same value locally and redraws, so the
                    // list shows the new time at once.
                    mCmdHandler.onHappened(CMD_KEEP_UNLOCK, (byte) mHoldSecItems[selPos]);
                    mHlsLockStat.setUnlockHoldTime((byte) mHoldSecItems[selPos]);
                    refreshThisDataUi();
                }
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }


    /**
     * 构建 设备语言配置项.
     */
    private SimpleNextData buildDevLanguageItem() {
        String itemName = ThemeManager.getString(R.string.hlsl_dev_language);
        String value = HlsLockHelper.parseLanguage(mHlsLockStat.getLanguage());
        return buildNextItem(itemName, value, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker without a permission check; the check happens on confirm.
                showChoseDevLanguageDialog();
            }
        });
    }

    private void showChoseDevLanguageDialog() {
        // Only two choices are offered. The wheel preselects the label that parseLanguage gives
        // for the current value.
        List<String> holdTimes = new ArrayList<>(2);
        holdTimes.add(ThemeManager.getString(R.string.hlsl_lang_chinese));
        holdTimes.add(ThemeManager.getString(R.string.hlsl_lang_english));

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.setDataSource(holdTimes).currentValue(HlsLockHelper.parseLanguage(mHlsLockStat.getLanguage()));
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hlsl_dev_language), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // 取消用户的修改.
                    return;
                }
                String value = dialogFragment.getSelectedValue(2);
                // Chinese maps to -1 and any other selection maps to 0, the inverse of
                // HlsLockHelper.parseLanguage.
                int id = ThemeManager.getString(R.string.hlsl_lang_chinese).equals(value) ? -1 : 0;
                mCmdHandler.onHappened(CMD_DEVICE_LANGUAGE, (byte) id);
                mHlsLockStat.setLanguage((byte) id);
                refreshThisDataUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }

    /**
     * 构建 设备音量配置项.
     */
    private SimpleNextData buildDevVolumeItem() {
        String itemName = ThemeManager.getString(R.string.hlsl_dev_volume);
        String value = HlsLockHelper.parseVolume(mHlsLockStat.getVolume());
        return buildNextItem(itemName, value, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker without a permission check; the check happens on confirm.
                showChoseDevVolumeDialog();
            }
        });
    }

    private void showChoseDevVolumeDialog() {
        // Labels in order are mute, low, mid, high and max, matching ids 0 to 4 in
        // HlsLockHelper.parseVolume.
        String[] values = {ThemeManager.getString(R.string.hlsl_vol_mute),
                ThemeManager.getString(R.string.hlsl_vol_low),
                ThemeManager.getString(R.string.hlsl_vol_mid),
                ThemeManager.getString(R.string.hlsl_vol_high),
                ThemeManager.getString(R.string.hlsl_vol_max)};

        WheelDialogFragment.Item item = WheelDialogFragment.buildItem(2);
        item.addDataSource(values).currentValue(HlsLockHelper.parseVolume(mHlsLockStat.getVolume()));
        final WheelDialogFragment dialogFragment = DialogFactory.buildWheelDialog(
                ThemeManager.getString(R.string.hlsl_dev_volume), null);
        dialogFragment.addItems(item);
        dialogFragment.setPositiveMsg(R.string.bsvw_comm_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!PermissionManager.checkPermission(PermissionLevel.ADMIN)) {
                    // 取消用户的修改.
                    return;
                }
                String value = dialogFragment.getSelectedValue(2);
                // Maps the chosen label back to an id by string compare, e.g. the mid label gives
                // 0x02. Mute or any unmatched label gives 0x00.
                int id = ThemeManager.getString(R.string.hlsl_vol_low).equals(value) ? 0x01 :
                        ThemeManager.getString(R.string.hlsl_vol_mid).equals(value) ? 0x02 :
                                ThemeManager.getString(R.string.hlsl_vol_high).equals(value) ? 0x03 :
                                        ThemeManager.getString(R.string.hlsl_vol_max).equals(value) ? 0x04 :
                                                0x00;
                mCmdHandler.onHappened(CMD_DEVICE_VOICE, (byte) id);
                mHlsLockStat.setVolume((byte) id);
                refreshThisDataUi();
            }
        });
        dialogFragment.setNegativeMsg(R.string.bsvw_comm_cancel);
        dialogFragment.show(mBaseFragment);
    }
}
