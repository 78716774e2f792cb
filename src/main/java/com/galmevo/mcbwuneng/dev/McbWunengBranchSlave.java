/*
 * Groups base devices into a branch and applies power commands and the on check only to members
 * that are Wn86BoxDev instances, skipping all others.
 */
package com.galmevo.mcbwuneng.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.decouple.wn86.Wn86BoxDev;
import com.galmevo.mcbwuneng.R;

public class McbWunengBranchSlave extends BranchDev<BaseDev>
        implements IMcbWunengCtrl {
    @Override
    public int getIconRid() {
        return R.drawable.mbpg_dev_icon_group_86;
    }

    /**
     * Returns 0 if any box member accepted the command, else -1, including when the list holds no
     * box devices.
     */
    @Override
    public int ctrlPower(boolean on) {
        int resultCode = -1;
        for (BaseDev dev : mDevList) {
            if (dev instanceof Wn86BoxDev && ((Wn86BoxDev) dev).ctrlPower(on) == 0) {
                resultCode = 0;
            }
        }
        return resultCode;
    }

    @Override
    public boolean isPowerOn() {
        for (BaseDev dev : mDevList) {
            if (dev instanceof Wn86BoxDev && ((Wn86BoxDev) dev).isPowerOn()) {
                return true;
            }
        }
        return false;
    }
}
