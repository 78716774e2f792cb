package com.galmevo.decouple.wnf1;

/**
 * 单路带电量计量插座的公共接口, 供组合设备和控制页统一使用
 */
public interface WnF1PdxDev {

    /**
     * 开关控制
     *
     * @return 0 成功, 其他为错误码
     */
    int ctrlPower(boolean on);

    /**
     * @return 是否开启
     */
    boolean isPowerOn();

    /**
     * @return 电压(mV)
     */
    int getVoltage();

    /**
     * @return 功率(mW)
     */
    int getPower();

    /**
     * @return 电流(A)
     */
    float getCurrent();
}
