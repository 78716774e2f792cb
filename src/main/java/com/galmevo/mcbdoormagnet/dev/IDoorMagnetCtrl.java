package com.galmevo.mcbdoormagnet.dev;

/**
 * 门磁控制接口, by a door magnet and by its group.
 */
public interface IDoorMagnetCtrl {
    /**
     * 设防/撤防
     *
     * @param isGuard true 设防, false 撤防
     * @return 0 成功
     */
    int ctrlGuardState(boolean isGuard);
}
