package com.galmevo.ifmt.dev.impl;

/**
 * 红外门磁控制接口
 */
public interface IfmtCtrlInterface {
    /**
     * 设防/撤防
     *
     * @param enable true 设防, false 撤防
     * @return 0 成功
     */
    int setGuard(boolean enable);
}
