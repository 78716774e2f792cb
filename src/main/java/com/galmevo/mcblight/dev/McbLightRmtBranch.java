/*
 * Groups light remotes in one device-list branch with a fixed icon and name. New remotes are
 * merged into existing entries when possible.
 */
package com.galmevo.mcblight.dev;

import com.galmevo.base.api.BranchDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcblight.R;

public class McbLightRmtBranch extends BranchDev<McbLightRmtDev> {

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_rmt_group_icon;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_rmt_def_name;
    }

    @Override
    public String getNickName() {
        return ThemeManager.getString(R.string.mlgt_rmt_def_name);
    }

    @Override
    public void addDev(McbLightRmtDev rmt_dev) {
        // Each incoming remote is offered to existing entries in list order, and the first one
        // whose info accepts the merge absorbs it. Only a remote that no entry accepts is added to
        // the list.
        boolean merged = false;
        for (McbLightRmtDev dev : mDevList) {
            if (dev.mergeRmtDev(rmt_dev)) {
                merged = true;
                break;
            }
        }
        if (!merged) {
            super.addDev(rmt_dev);
        }
    }

}
