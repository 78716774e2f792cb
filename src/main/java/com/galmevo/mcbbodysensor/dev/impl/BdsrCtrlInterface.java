package com.galmevo.mcbbodysensor.dev.impl;

/**
 * 人体传感器控制接口
 */
public interface BdsrCtrlInterface {
    /**
     * 布防/撤防
     *
     * @param isOpen true 布防, false 撤防
     * @return 0 成功
     */
    int setGuard(boolean isOpen);
}
