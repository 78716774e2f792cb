package com.galmevo.wukit.upgrade;

/**
 * 升级管理器.<br/>
 * 对设备的升级包下载，升级处理进行管理；MCB级联设备的升级属于自定义升级类型，需要额外注册。
 */
public class UpgradeManager {

    private static UpgradeManager mInstance = new UpgradeManager();

    private McbSlaveUpgrade mMcbSlvUpgradeHelper = null;
    private DevUpgradeHelper mDevUpgradeHelper;

    public static UpgradeManager getInstance() {
        return mInstance;
    }

    private UpgradeManager() {
        mDevUpgradeHelper = DevUpgradeHelper.getInstance();
    }

    /**********************************************
     *                外部接口相关方法
     **********************************************/

    /**
     * <p>
     * 功能: 注册MCB级联设备升级管理实现
     * </p>
     *
     * @param upgradeHelper 升级接口实现
     */
    public void registerMcbSlaveUpgrade(McbSlaveUpgrade upgradeHelper) {
        this.mMcbSlvUpgradeHelper = upgradeHelper;
    }

    /**
     * <p>
     * 功能: 取消注册MCB级联设备升级接口实现
     * </p>
     */
    public void unregisterMcbSlaveUpgrade() {
        this.mMcbSlvUpgradeHelper = null;
    }

    /**********************************************
     *                普通设备升级
     **********************************************/

    /**
     * <p>
     * 功能: 设置普通设备和mcb从设备的自动下载标志位
     * </p>
     *
     * @param isAutoDownload 自动下载标志位
     */
    void setAutoDownload(boolean isAutoDownload) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        if (helper != null) {
            helper.setAutoDownload(isAutoDownload);
        }

        mDevUpgradeHelper.setAutoDownload(isAutoDownload);
    }

    /**
     * <p>
     * 功能: 检测设备升级
     * </p>
     *
     * @param handle 设备句柄
     * 
     * @return 检测结果，已经检测过时返回 -1。
     */
    int checkUpgrade(int handle) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        if (helper != null) {
            helper.checkUpgrade(handle);
        }

        return mDevUpgradeHelper.checkUpgrade(handle);
    }

    /**
     * <p>
     * 功能: 判断指定设备是否具备升级条件
     * </p>
     *
     * @return true 是， false 不是
     */
    public boolean canUpgrade(int handle) {
        return mDevUpgradeHelper.isUpgradeReadyForUi(handle);
    }

    /**
     * <p>
     * 功能: 判断wifi设备是否正在升级
     * </p>
     *
     * @param handle 设备句柄
     * @return true 是， false 不是
     */
    public boolean isWifiDevUpgrading(int handle) {
        return mDevUpgradeHelper.isUpgrading(handle);
    }

    /**
     * <p>
     * 功能: 触发升级动作.<br/>
     * 如果设备不可升级，直接返回；如果设备支持自行升级，直接调用升级接口；否则在自动下载且升级镜像已下载完成时立即升级，非自动下载时先下载升级镜像，下载完成后升级。
     * </p>
     *
     * @param handle 设备句柄
     * @return 0 成功, -1 失败
     */
    public int upgrade(int handle) {
        return mDevUpgradeHelper.upgrade(handle);
    }

    /**
     * <p>
     * 功能: 获取wifi设备当前升级进度
     * </p>
     *
     * @param handle 设备句柄
     * @return 升级进度
     */
    public int getUpgradeProgress(int handle) {
        return mDevUpgradeHelper.getUpgradeProgress(handle);
    }

    /**********************************************
     *                  MCB从设备升级
     **********************************************/

    /**
     * <p>
     * 功能: 判断某个设备下所有支持升级的MCB从设备是否支持升级
     * </p>
     *
     * @param handle MCB用电设备
     * @return true 有可升级的从设备, false 无可升级的从设备
     */
    public boolean canMcbSlaveUpgrade(int handle) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        return helper != null && helper.canMcbSlaveUpgrade(handle);
    }

    /**
     * <p>
     * 功能: 判断MCB设备是否支持自动升级
     * </p>
     *
     * @param handle MCB用电设备
     * @return true 是, false 不是
     */
    public boolean canMcbAutoUpgrade(int handle) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        return helper != null && helper.isMcbAutoUpgrade(handle);
    }

    /**
     * <p>
     * 功能: 判断MCB某个从设备是否可以升级
     * </p>
     *
     * @param handle MCB用电设备
     * @param slvId 从设备id
     * @return true 可以升级，false 不可升级
     */
    public boolean canMcbSlaveUpgrade(int handle, int slvId) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        return helper != null && helper.canMcbSlaveUpgrade(handle, slvId);
    }

    /**
     * <p>
     * 功能: 触发升级动作
     * </p>
     *
     * @param handle MCB用电设备
     * @param slvId 从设备id
     * @param stmFmFlag 下载nor还是stm flash
     */
    public int upgradeMcbSlave(int handle, int slvId, int stmFmFlag) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        return helper != null ? helper.upgrade(handle, slvId, stmFmFlag) : -1;
    }

    /**
     * <p>
     * 功能: 判断MCB设备下是否有从设备正在升级
     * </p>
     *
     * @param handle MCB用电设备
     * @return 是否有升级中的mcb从设备
     */
    public boolean isUpgradingMcbSlave(int handle) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        return helper != null && helper.isUpgrading(handle);
    }

    /**
     * <p>
     * 功能: 判断MCB某个从设备是否正在升级
     * </p>
     *
     * @param handle MCB用电设备
     * @param slvId 从设备id
     * @return 是否有升级中的mcb从设备
     */
    public boolean isUpgradingMcbSlave(int handle, int slvId) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        return helper != null && helper.isUpgrading(handle, slvId);
    }

    /**
     * <p>
     * 功能: 如果可以，下载MCB从设备的升级镜像
     * </p>
     * @param handle MCB用电设备
     */
    void downloadMcbSlaveImgIfPossible(int handle) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        if (helper != null) {
            helper.downloadImgIfPossible(handle);
        }
    }

    /**
     * <p>
     * 功能: 用于外部同步内部升级状态变化到SDK，使其具备升级条件判断的能力.<br/>
     * 修改从设备的升级状态.
     * </p>
     *
     * @param handle MCB用电设备
     * @param slvId 从设备id
     * @param stat 升级状态
     */
    public void setMcbSlaveUpgradeStat(int handle, int slvId, int stat) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        if (helper != null) {
            helper.setUpgradeStat(handle, slvId, stat);
        }
    }

    /**
     * <p>
     * 功能: RF设备升级成功
     * </p>
     *
     * @param slaveUdpHandle 设备句柄
     */
    public void setUpgradeSuccess(int slaveUdpHandle) {
        McbSlaveUpgrade helper = mMcbSlvUpgradeHelper;
        if (helper != null) {
            helper.setUpgradeSuccess(slaveUdpHandle);
        }
    }
}
