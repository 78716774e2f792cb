package com.galmevo.smartbox.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.smartbox.R;

/**
 * The smart boxes of a home shown as one group in the device list.
 */
public class SmartBoxBranchSlave extends BranchDev<SmartBoxSlave> implements ISmartBoxCtrl {
    /** Must equal the id SmartBoxSlave.branchId returns for bound slaves. */
    public static final String sBranchId = "branch.SmartBoxSlave";

    @Override
    public int getIconRid() {
        return R.drawable.sbox_dev_icon;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }

    /** Every box gets the command; true if one took it. */
    @Override
    public boolean ctrlSmartBoxAll(boolean on) {
        boolean done = false;
        for (SmartBoxSlave slave : mDevList) {
            done |= slave.ctrlSmartBoxAll(on);
        }
        return done;
    }

    @Override
    public boolean ctrlSmartBox(byte line, boolean on) {
        boolean done = false;
        for (SmartBoxSlave slave : mDevList) {
            done |= slave.ctrlSmartBox(line, on);
        }
        return done;
    }

    @Override
    public boolean isAllOpen() {
        for (SmartBoxSlave slave : mDevList) {
            if (!slave.isAllOpen()) {
                return false;
            }
        }
        return !mDevList.isEmpty();
    }
}
