package com.galmevo.htllock.dev;

import com.galmevo.htllock.data.HtlLockInfo;

/**
 * 617 智能锁 (sub type 152, ext type 1): same lock, its user ids carry the user type in bits 10-11
 * (see HtlLockHelper)
 */
public class HtlLock617Slave extends HtlLockSlave {

    public HtlLock617Slave(HtlLockInfo info) {
        super(info);
    }
}
