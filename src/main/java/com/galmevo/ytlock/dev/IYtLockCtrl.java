package com.galmevo.ytlock.dev;

/**
 * <p>描述: 门锁控制接口, of one lock or of the branch of them
 */
public interface IYtLockCtrl {
    /**
     * 布防/撤防
     * @return 0 成功
     */
    int setGuard(boolean isGuard);

    /**
     * 开锁/关锁
     * @param pwdStat 开锁时的密码
     */
    int setLock(boolean isUnlock, int pwdStat);

    /**
     * 创建门锁密码
     */
    int createPassword(int pwdStat);

    /**
     * 修改门锁密码
     */
    int modifyPassword(int oldStat, int newStat);
}
