/*
 * Group entry for background music devices, with its own icon and the constant branch id returned
 * by branchId.
 */
package com.galmevo.padmusic.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.padmusic.R;

/**
 * 背景音乐设备的分组
 */
public class PadMusicBranchDev extends BranchDev<PadMusicDev> {
    /** 与PadMusicDev.branchId相同 */
    public static final String sBranchId = "branch.PadMusicDev";

    @Override
    public int getIconRid() {
        return R.drawable.pdmc_dev_icon;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }
}
