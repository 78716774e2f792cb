/*
 * Turns native library events for a device handle into upgrade actions and state changes. Every
 * event first runs an upgrade check when the handle is a WiFi device. The event id then selects
 * the work: event 4 refreshes the auto-download policy and asks for MCB slave images, event 34
 * either starts a download or marks the device upgradable, and events 37, 38, 39 and 82 record
 * completion, failure, progress or RF success. State changes go through the shared
 * DevUpgradeHelper instance, which is the same one UpgradeManager wraps.
 */
package com.galmevo.wukit.upgrade;

import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.event.ClibEventHook;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;
import com.galmevo.wukit.tools.system.NetUtil;
import com.galmevo.wukit.tools.system.SysUtils;

public class ClibUpgradeEventHook extends ClibEventHook {

    private static final int PROGRESS_MIN = 0;
    private static final int PROGRESS_MAX = 100;

    public ClibUpgradeEventHook(String tag) {
        super(tag);
    }

    @Override
    public boolean procEvent(int eventId, int handle, int param) {
        final DevUpgradeHelper mDevUpgradeHelper = DevUpgradeHelper.getInstance();
        boolean result = false;
        // wifi设备检测升级
        if (BsLogicUtils.Business.isWiFiDevHandle(handle)) {
            // This runs on every event for a WiFi handle. DevUpgradeHelper.checkUpgrade skips
            // handles whose earlier check returned 0, so the native check repeats only until one
            // succeeds.
            ShareData.sUpgradeManager.checkUpgrade(handle);
        }

        switch (eventId) {
            case 4:
                // 仅在WIFI网络下自动下载升级镜像
                ShareData.sUpgradeManager.setAutoDownload(SysUtils.Net.getNetState() == NetUtil.NetState.WIFI);
                ShareData.sUpgradeManager.downloadMcbSlaveImgIfPossible(handle);
                result = true;
                break;

            case 34: // DEV_UPGRADE_READY
                Log.Upgrade.e("---升级---proc event DEV_UPGRADE_READY");
                // 标记设备是否支持自行升级
                mDevUpgradeHelper.setAutoUpgrade(handle);
                if (mDevUpgradeHelper.isAutoDownload()) {
                    if (mDevUpgradeHelper.canUpgrade(handle)) {
                        // In this branch result stays false; only the cannot-upgrade path reports
                        // true.
                        mDevUpgradeHelper.download(handle);
                    } else {
                        result = true;
                    }
                } else {
                    // 直接标记设备为可升级
                    mDevUpgradeHelper.setUpgradeStat(handle, DevUpgradeHelper.UPGRADE_CANUPGRADE);
                    result = true;
                }
                break;
            case 35: // SET_OK
            case 36: // SET_FAIL
                Log.Upgrade.d("---升级---proc event : SET_OK OR SET_FAIL, handle : %d, error : %d.", handle, param);

                break;
            case 37: // UPGRADE_NOW_OK
                // Progress must be set before the state changes. setUpgradeProgress stores a value
                // only while the state is UPGRADING, so reversing these calls would drop the final
                // 100.
                mDevUpgradeHelper.setUpgradeProgress(handle, PROGRESS_MAX);
                mDevUpgradeHelper.setUpgradeStat(handle, DevUpgradeHelper.UPGRADE_COMPLETE);

                Log.Upgrade.d("---升级---proc event : UPGRADE_NOW_OK, handle : %d, error : %d.", handle, param);
                result = true;
                break;
            case 38: // UPGRADE_NOW_FAIL
                mDevUpgradeHelper.setUpgradeStat(handle, DevUpgradeHelper.UPGRADE_FAILED);
                Log.Upgrade.d("---升级---proc event : NOW_FAIL, handle : %d, error : %d.", handle, param);
                result = true;
                break;
            case 52: // UPGRDE_ERR
                Log.Upgrade.d("---升级---proc event : UPGRDE_ERR, handle : %d, error : %d.", handle, param);
                result = true;
                break;
            case 82: // RF_UPGRADE_SUCCESSED
                ShareData.sUpgradeManager.setUpgradeSuccess(handle);
                Log.Upgrade.d("---升级---proc event : RF_UPGRADE_SUCCESSED, handle : %d, error : %d.", handle, param);
                result = true;
                break;
            case 39: // 升级进度
                // In auto-download mode only the UPGRADING state counts. In manual mode
                // downloading and ready count too. Progress is applied only when this is true.
                result = ShareData.sUpgradeManager.isWifiDevUpgrading(handle);
                Log.Upgrade.d("---升级进度:%d, isWifiDevUpgrading:%s.", param, result);
                // For example, param 42 is stored as-is, param 120 is clamped to 100 and marks the
                // upgrade complete, and a negative value is ignored.
                if (result && param >= PROGRESS_MIN && param < PROGRESS_MAX) {
                    mDevUpgradeHelper.setUpgradeProgress(handle, param);
                } else if (result && param >= PROGRESS_MAX) {
                    mDevUpgradeHelper.setUpgradeProgress(handle, PROGRESS_MAX);
                    mDevUpgradeHelper.setUpgradeStat(handle, DevUpgradeHelper.UPGRADE_COMPLETE);
                }
                break;
            default:
                break;
        }
        return result;
    }
}
