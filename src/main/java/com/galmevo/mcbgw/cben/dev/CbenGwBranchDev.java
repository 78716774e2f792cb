/*
 * Branch entry that groups the devices whose branchId() returns sBranchId, as CbenGwDev and
 * McbGwS0CbenRmtDev both do, under one group icon.
 */
package com.galmevo.mcbgw.cben.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbgw.R;

/**
 * 网关组合设备类
 */
public class CbenGwBranchDev extends BranchDev<CbenGwDev> {

    /** 标识 */
    public static final String sBranchId = "branch.McbGwS0CbenDev";

    @Override
    public int getIconRid() {
        return R.drawable.cbgw_dev_icon_group;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }
}
