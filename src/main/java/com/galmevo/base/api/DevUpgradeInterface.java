package com.galmevo.base.api;

/**
 * 设备升级接口
 */
public interface DevUpgradeInterface {

    /** 设备是否可以升级 */
    boolean canUpgrade();

    /**
     * 升级设备
     * @return 0 成功，错误码失败
     */
    int upgrade();

    /** 升级进度 */
    int getUpgradeProgress();
}
