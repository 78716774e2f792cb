/*
 * Aggregates grouped devices as one Wn86BoxDev: power commands fan out to every member that
 * implements that interface, results are combined, and the group shows fixed name and icon
 * resources.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.BranchDev;
import com.galmevo.decouple.wn86.Wn86BoxDev;
import com.galmevo.wuneng.R;

public class Wuneng86BranchDev extends BranchDev<BaseDev> implements Wn86BoxDev {

    @Override
    public int ctrlPower(boolean onoff) {
        // Stays -1 unless some eligible member returns 0; the loop never stops early, so each
        // eligible member is still commanded.
        int suc = -1;
        for (BaseDev dev : mDevList) {
            if (!(dev instanceof Wn86BoxDev))
                continue;
            if (((Wn86BoxDev) dev).ctrlPower(onoff) == 0) {
                suc = 0;
            }
        }
        return suc;
    }

    @Override
    public boolean isPowerOn() {
        for (BaseDev dev : mDevList) {
            if (!(dev instanceof Wn86BoxDev))
                continue;
            // The group counts as on when any eligible member is on; an empty list gives false.
            if (((Wn86BoxDev) dev).isPowerOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getNameRid() {
        return R.string.wung_device_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wung_dev_icon_group_86;
    }
}
