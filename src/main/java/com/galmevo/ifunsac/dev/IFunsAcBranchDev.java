/*
 * Groups the iFuns access controllers in the device list, giving the group's icon and a
 * description filled with two numbers: the online count first, then the size of mDevList.
 */
package com.galmevo.ifunsac.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ifunsac.R;

/**
 * Group of the iFuns access controllers (routers).
 */
public class IFunsAcBranchDev extends BranchDev<IFunsAcDev> {

    @Override
    public int getIconRid() {
        return R.drawable.ifac_dev_icon;
    }

    @Override
    public String getGroupDesc(Context context) {
        return ThemeManager.getString(R.string.bsvw_group_online_desc, getOnlineDevNum(), mDevList.size());
    }
}
