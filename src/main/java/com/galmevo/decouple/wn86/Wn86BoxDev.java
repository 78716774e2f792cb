package com.galmevo.decouple.wn86;

/**
 * 86盒插座的公共控制接口, 供组合设备统一控制各成员
 */
public interface Wn86BoxDev {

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
}
