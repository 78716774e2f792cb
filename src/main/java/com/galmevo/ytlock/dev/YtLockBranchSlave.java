/*
 * Group node for several lock devices. Each control call goes to every device in mDevList in list
 * order and then returns 0; the per-device results are not combined.
 */
package com.galmevo.ytlock.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.ytlock.R;

/**
 * <p>描述: 门锁多路设备节点
 */
public class YtLockBranchSlave extends BranchDev<YtLockSlave> implements IYtLockCtrl {
    /**
     * Key the module registers this branch type under in run, and the branch id returned by each
     * bound YtLockSlave.
     */
    public final static String sBranchId = "branch.YtLockSlave";


    @Override
    public int getIconRid() {
        return R.drawable.ylck_dev_ic_group;
    }

    @Override
    public int setGuard(boolean isGuard) {
        for (YtLockSlave slave : mDevList) {
            slave.setGuard(isGuard);
        }
        return 0;
    }

    @Override
    public int setLock(boolean isDoorOpen, int pwdStat) {
        for (YtLockSlave slave :mDevList) {
            slave.setLock(isDoorOpen, pwdStat);
        }
        return 0;
    }

    @Override
    public int createPassword(int pwdStat) {
        for (YtLockSlave slave :mDevList) {
            slave.createPassword(pwdStat);
        }
        return 0;
    }

    @Override
    public int modifyPassword(int oldStat, int newStat) {
        for (YtLockSlave slave :mDevList) {
            slave.modifyPassword(oldStat, newStat);
        }
        return 0;
    }

}
