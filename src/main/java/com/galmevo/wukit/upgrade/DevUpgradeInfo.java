/*
 * Holds one device's upgrade state in public fields that are updated in place. The constructor
 * sets the status and both progress values and leaves mAutoUpgrade and isCheckedUpgrade false.
 */
package com.galmevo.wukit.upgrade;

/**
 * 一个设备的升级状态, 升级助手按设备(或从设备类型)保存
 */
public class DevUpgradeInfo {
    /** 升级状态, 取值见各升级助手 */
    public int mUpgradeStat;
    /** 升级镜像下载进度 */
    public int mDownloadProgress;
    /** 升级进度 */
    public int mUpgradeProgress;
    /** 设备是否支持自行升级 */
    public boolean mAutoUpgrade;
    /** 是否已经检测过升级 */
    public boolean isCheckedUpgrade;

    public DevUpgradeInfo(int upgradeStat, int downloadProgress, int upgradeProgress) {
        mUpgradeStat = upgradeStat;
        mDownloadProgress = downloadProgress;
        mUpgradeProgress = upgradeProgress;
    }
}
