/*
 * Groups HtlLockSlave devices under one branch with their own icon. The group text is built from
 * the record count, online count and total list size. sBranchId is the id a bound HtlLockSlave
 * returns from branchId.
 */
package com.galmevo.htllock.dev;

import android.content.Context;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.htllock.R;

public class HtlLockBranchSlave extends BranchDev<HtlLockSlave> {

    public final static String sBranchId = "branch.HtlLockSlave";

    @Override
    public int getIconRid() {
        return R.drawable.hlck_dev_icon_group;
    }

    @Override
    public String getGroupDesc(Context context) {
        return ThemeManager.getString(R.string.bsvw_group_defence_desc,
                getRecordDevNum(), getOnlineDevNum(), mDevList.size());
    }
}
