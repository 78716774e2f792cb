package com.galmevo.mcbwnf1pdx.data;

/**
 * [对象描述] Wi-Fi单路带电量计量模块状态对象
 */
public class ClibWnF1PdxState implements Cloneable {

    /** 管道类型 - 历史曲线 */
    public static final int PIPE_TYPE_HIST = 1;
    /** 管道类型 - 电量统计曲线 */
    public static final int PIPE_TYPE_ELEC = 2;

    /** 电源状态显示操作 - 开 */
    public static final byte POWER_ON = 1;
    /** 电源状态显示操作 - 关 */
    public static final byte POWER_OFF = 2;

    /** 功率设置最大范围 */
    public static final int THRESHOLD_MAX_POWER = 14;
    /** 功率设置最小范围 */
    public static final int THRESHOLD_MIN_POWER = 1;

    /** 继电器开关状态 - 无效 */
    public static final byte STATE_INVALID = 0;
    /** 继电器开关状态 - 开 */
    public static final byte STATE_ON = 1;
    /** 继电器开关状态 - 关 */
    public static final byte STATE_OFF = 2;

    /** 属性设置id - 继电器控制 */
    public static final byte ACT_F1PDX_RELAY_CTRL = 1;
    /** 属性设置id - 清除电量 */
    public static final byte ACT_F1PDX_CLEAR_ENERGY = 2;

    /** 电压 */
    public int mVoltage;
    /** 功率 */
    public int mPower;
    /** 总用电量 */
    public int mEnergyAll;
    /** 统计起始时间点至今用电量 */
    public int mEnergyPeriod;
    /** 统计起始时间点 */
    public int mEnergyPeriodStartTime;
    /** 继电器开关状态 */
    public byte mRelayState;
    /** 功率因数 */
    public int mPowerFactor;
    /** 本日耗电量 */
    public int mEnergyDay;
    /** 负载过大阈值设置使能 */
    public boolean mLoadThresholdEnable;
    /** 负载过大阈值 */
    public int mLoadThreshold;
    /** 电流过大阈值设置使能 */
    public boolean mCurrentThresholdEnable;
    /** 电流过大阈值 */
    public int mCurrentThreshold;

    /**
     * Lists every data field by its exact name, in declaration order. The strings are not checked
     * by the compiler, so a renamed or added field must be changed here too.
     */
    public static String[] memberSequence() {
        return new String[] {
                "mVoltage",
                "mPower",
                "mEnergyAll",
                "mEnergyPeriod",
                "mEnergyPeriodStartTime",
                "mRelayState",
                "mPowerFactor",
                "mEnergyDay",
                "mLoadThresholdEnable",
                "mLoadThreshold",
                "mCurrentThresholdEnable",
                "mCurrentThreshold",
        };
    }

    // public getters
    /**
     * 获得总用电量
     * @return  电量，单位 10^-2kWh
     */
    public int getEnergyAll() {
        // The getters report a negative raw value as 0, so callers never see a negative reading.
        return mEnergyAll < 0 ? 0 : mEnergyAll;
    }

    /**
     * 获得统计起始时间点至今的用电量
     * @return  电量，单位 10^-2kWh
     */
    public int getEnergyPeriod() {
        return mEnergyPeriod < 0 ? 0 : mEnergyPeriod;
    }

    /**
     * 获得统计起始时间点
     * @return  Epoch时间
     */
    public int getEnergyPeriodStartTime() {
        return mEnergyPeriodStartTime < 0 ? 0 : mEnergyPeriodStartTime;
    }

    /**
     * 获得电压
     * @return  电压，单位 10^-1V
     */
    public int getVoltage() {
        // Unlike the other getters, zero also falls to this branch. getCurrent relies on the same
        // test.
        return mVoltage <= 0 ? 0 : mVoltage;
    }

    /**
     * 获得功率
     * @return  功率，单位 10^-1W
     */
    public int getPower() {
        return mPower < 0 ? 0 : mPower;
    }

    /**
     * 获得电流
     * @return  电流，单位 A
     */
    public float getCurrent() {
        // Power is in 0.1 W and voltage in 0.1 V, so the scales cancel and the result is in amps.
        // For example, 22000 / 2200 gives 10.0 A. The guard keeps a zero voltage from yielding
        // Infinity or NaN.
        return mVoltage <= 0 ? 0 : getPower() * 1.0f / mVoltage;
    }

    /**
     * 获得负载过大阈值设置使能
     * @return  true 已使能，false 未使能
     */
    public boolean isLoadThresholdEnable() {
        return mLoadThresholdEnable;
    }

    /**
     * 设置负载过大阈值使能标志
     * @param enable    true 已使能，false 未使能
     */
    public void setLoadThresholdEnable(boolean enable) {
        mLoadThresholdEnable = enable;
    }

    /**
     * 获得负载过大阈值
     * @return  阈值，单位 10^-1W
     */
    public int getLoadThreshold() {
        return mLoadThreshold < 0 ? 0 : mLoadThreshold;
    }

    /**
     * 设置负载过大阈值
     * @param threshold 阈值
     */
    public void setLoadThreshold(int threshold) {
        mLoadThreshold = threshold;
    }

    /**
     * 获得电流过大阈值设置使能
     * @return  true 已使能，false 未使能
     */
    public boolean isCurrentThresholdEnable() {
        return mCurrentThresholdEnable;
    }

    /**
     * 设置电流过大阈值使能
     * @param enable    true 已使能，false 未使能
     */
    public void setCurrentThresholdEnable(boolean enable) {
        mCurrentThresholdEnable = enable;
    }

    /**
     * 获得电流过大阈值
     * @return  阈值，单位 10^-1A
     */
    public int getCurrentThreshold() {
        return mCurrentThreshold < 0 ? 0 : mCurrentThreshold;
    }

    /**
     * 设置电流过大阈值
     * @param threshold 阈值
     */
    public void setCurrentThreshold(int threshold) {
        mCurrentThreshold = threshold;
    }

    /**
     * 继电器当前是否开启（即通电、吸合）状态
     * @return true 开启（通电）；false 关闭（断电）
     */
    public boolean isPowerOn() {
        // Both STATE_OFF and STATE_INVALID count as off.
        return ((mRelayState == ClibWnF1PdxState.STATE_ON));
    }

    /**
     * 获得本日耗电量
     * @return  耗电，单位 10^-2kWh
     */
    public int getEnergyDay() {
        return mEnergyDay < 0 ? 0 : mEnergyDay;
    }

    /**
     * 获得功率因数
     * @return  因数，单位 %
     */
    public int getPowerFactor() {
        return mPowerFactor < 0 ? 0 : mPowerFactor;
    }

    /**
     * A shallow copy is enough because every field is a primitive.
     */
    @Override
    protected ClibWnF1PdxState clone() throws CloneNotSupportedException {
        return (ClibWnF1PdxState) super.clone();
    }
}
