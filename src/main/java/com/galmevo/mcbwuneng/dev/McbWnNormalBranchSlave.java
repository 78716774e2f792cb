/*
 * Groups McbNormalWnSlave devices into one branch, sends power commands to each member and reports
 * the group as on if any member is on.
 */
package com.galmevo.mcbwuneng.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.ui.McbWnNewControlFragment;

public class McbWnNormalBranchSlave extends BranchDev<McbNormalWnSlave>
        implements IMcbWunengCtrl {
    public static final String sBranchId = "branch.McbNormalWnSlave";

    @Override
    public int getIconRid() {
        return R.drawable.mbpg_dev_icon_group;
    }

    /**
     * Sends the command to every member even after one succeeds; returns 0 if at least one
     * returned 0, and -1 for an empty list or when all fail.
     */
    @Override
    public int ctrlPower(boolean on) {
        int resultCode = -1;
        for (McbNormalWnSlave dev : mDevList) {
            if (dev.ctrlPower(on) == 0) {
                resultCode = 0;
            }
        }
        return resultCode;
    }

    @Override
    public boolean isPowerOn() {
        for (McbNormalWnSlave dev : mDevList) {
            if (dev.isPowerOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment from, boolean bControl) {
        if (bControl) {
            return super.gotoControlPage(from, true);
        }

        return super.showBranchPage(from, McbWnNewControlFragment.class);
    }
}
