/*
 * Groups air-conditioner controller slaves under one branch id, merges their attribute flags with
 * bitwise OR and shows a group icon.
 */
package com.galmevo.centercontroller.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.centercontroller.R;

public class AcCtrlBranchDev extends BranchDev<BaseDev> {
    public static final String sBranchId = "branch.AcCtrlDev";

    @Override
    public String branchId() {
        return sBranchId;
    }

    @Override
    public int getDevAttr() {
        int attr = 0;
        // An empty list gives 0, and members returning 0x9000 and 0xA000 combine to 0xB000.
        for (BaseDev dev : this.mDevList) {
            attr |= dev.getDevAttr();
        }

        return attr;
    }

    @Override
    public int getIconRid() {
        return R.drawable.ctrl_ic_group;
    }
}
