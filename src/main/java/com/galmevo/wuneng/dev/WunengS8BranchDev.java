/*
 * Groups S8 devices behind one entry. Power commands go to each member, and the group counts as on
 * when any member is on. Opening it shows WunengS8ControlFragment unless a detail page is
 * requested.
 */
package com.galmevo.wuneng.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.wuneng.R;
import com.galmevo.wuneng.ui.WunengS8ControlFragment;

public class WunengS8BranchDev extends BranchDev<WunengS8Dev> implements IWunengCtrl {

    /**
     * Same string as the one WunengS8Dev.branchId returns.
     */
    public static final String sBranchId = "branch.WunengS8Dev";
    @Override
    public int ctrlPower(boolean isOn) {
        // Stays -1 unless at least one member returns 0. Every member is still tried after a
        // success, and an empty group gives -1.
        int retCode = -1;
        for (WunengS8Dev dev : mDevList) {
            int ret = dev.ctrlPower(isOn);
            if (ret == 0) {
                retCode = 0;
            }
        }
        return retCode;
    }

    @Override
    public boolean isPowerOn() {
        // Stops at the first member that is on, and an empty group counts as off.
        for (WunengS8Dev dev : mDevList) {
            if (dev.isPowerOn()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean gotoControlPage(BaseFragment parentFragment, boolean gotoDetailPage) {
        return gotoDetailPage ? super.gotoControlPage(parentFragment, gotoDetailPage)
               : showBranchPage(parentFragment, WunengS8ControlFragment.class);
    }

    @Override
    public int getNameRid() {
        return R.string.wung_device_name;
    }

    @Override
    public int getIconRid() {
        return R.drawable.wung_dev_icon_group_s8;
    }
}
