package com.galmevo.bolt.dev;

/**
 * 门锁控制接口, of one bolt or of a branch of them
 */
public interface IMcbBoltCtrl {
    /**
     * @param isLock true 开锁 (the lock opens), false 关锁
     * @return 0 success
     */
    int ctrlLock(boolean isLock);
}
