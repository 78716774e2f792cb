package com.galmevo.mcbbathheater.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbbathheater.R;

/**
 * 一组同类浴霸, 在设备列表中作为一个分组显示
 */
public class BathHeaterBranchSlave extends BranchDev<BathHeaterSlave> {
    /** Must equal the id BathHeaterSlave.branchId returns for bound slaves. */
    public static final String sBranchId = "branch.BathHeaterSlave";

    @Override
    public int getIconRid() {
        return R.drawable.bthh_dev_icon;
    }

    @Override
    public String branchId() {
        return sBranchId;
    }
}
