/*
 * Groups HomeServerDev devices under one branch, using the device's icon and the same branch id
 * string as HomeServerDev.sBranchId.
 */
package com.galmevo.homeserver.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.homeserver.R;

/**
 * 家庭服务器的分组
 */
public class HomeServerBranch extends BranchDev<HomeServerDev> {

    @Override
    public int getIconRid() {
        return R.drawable.hsvr_dev_icon_home_server;
    }

    @Override
    public String branchId() {
        return HomeServerDev.sBranchId;
    }
}
