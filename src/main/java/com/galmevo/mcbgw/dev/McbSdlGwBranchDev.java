/*
 * Branch grouping for gateway devices whose branch id is sBranchId, shown with the SDL group icon.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.mcbgw.R;

public class McbSdlGwBranchDev extends BranchDev<McbGwDev>{

    public static final String sBranchId = "branch.sdlGwDev";

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_group_sdl;
    }
}
