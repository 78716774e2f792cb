package com.galmevo.mcbctrlbox.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbctrlbox.R;

/**
 * The control boxes of a home shown as one group in the device list.
 */
public class McbCtrlBoxBranchSlave extends BranchDev<McbCtrlBoxSlave> {

    @Override
    public int getIconRid() {
        return R.drawable.cbox_dev_icon;
    }

    @Override
    public String branchId() {
        return McbCtrlBoxSlave.MCB_CTRL_BOX;
    }
}
