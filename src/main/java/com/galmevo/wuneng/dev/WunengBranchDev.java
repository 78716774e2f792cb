/*
 * Groups WunengDev devices into one IWunengCtrl controller: power commands reach every member with
 * results combined, the group shows fixed name and icon resources, and opening it leads to base
 * detail handling or a branch page.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.ui.WunengNewControlFragment;

/**
 * 物能分组设备
 */
public class WunengBranchDev extends BranchDev<WunengDev> implements IWunengCtrl {
    public static final String sBranchId = "branch.WunengDev";

    @Override
    public int ctrlPower(boolean onoff) {
        // Stays -1 unless at least one member returns 0; every member is commanded, and an empty
        // group gives -1.
        int suc = -1;
        for (WunengDev dev : mDevList) {
            if (dev.ctrlPower(onoff) == 0) {
                suc = 0;
            }
        }
        return suc;
    }

    @Override
    public boolean isPowerOn() {
        for (WunengDev dev : mDevList) {
            if (dev.isPowerOn()) {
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
        return R.drawable.wung_dev_icon_group;
    }

    @Override
    public boolean gotoControlPage(BaseFragment frag, boolean showDetailIfOffLine) {
        // If the caller wants details for offline devices, the base class handles navigation;
        // otherwise the branch page opens with WunengNewControlFragment.
        if (showDetailIfOffLine) {
            return super.gotoControlPage(frag, true);
        }
        return showBranchPage(frag, WunengNewControlFragment.class);
    }

}
