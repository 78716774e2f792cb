package com.galmevo.wukit.upgrade;

/**
 * MCB级联从设备的升级接口, 由网关模块实现并注册到 UpgradeManager
 */
public interface McbSlaveUpgrade {
    /**
     * 设置是否自动下载升级镜像
     */
    void setAutoDownload(boolean isAutoDownload);

    /**
     * @param gwHandle 网关句柄
     * @return true: 网关支持从设备自动升级
     */
    boolean isMcbAutoUpgrade(int gwHandle);

    /**
     * 检测网关下从设备的升级
     * @return 检测结果
     */
    int checkUpgrade(int gwHandle);

    /**
     * @return true: 网关下有可升级的从设备
     */
    boolean canMcbSlaveUpgrade(int gwHandle);

    /**
     * @return true: 网关下该类型的从设备可以升级
     */
    boolean canMcbSlaveUpgrade(int gwHandle, int slaveType);

    /**
     * @return true: 网关下有从设备正在升级
     */
    boolean isUpgrading(int gwHandle);

    /**
     * @return true: 网关下该类型的从设备正在升级
     */
    boolean isUpgrading(int gwHandle, int slaveType);

    /**
     * @return true: 该类型从设备的升级镜像已就绪
     */
    boolean isUpgradeReady(int gwHandle, int slaveType);

    /**
     * 升级网关下该类型的从设备
     * @param upgradeType 下载nor还是stm flash
     * @return 0 成功
     */
    int upgrade(int gwHandle, int slaveType, int upgradeType);

    /**
     * 如果可以, 下载网关下从设备的升级镜像
     */
    void downloadImgIfPossible(int gwHandle);

    /**
     * 同步从设备的升级状态
     */
    void setUpgradeStat(int gwHandle, int slaveType, int upgradeStat);

    /**
     * RF从设备升级成功
     */
    void setUpgradeSuccess(int gwHandle);
}
