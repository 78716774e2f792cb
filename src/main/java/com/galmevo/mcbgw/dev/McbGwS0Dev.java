/*
 * Gateway device that adds nothing to the McbGwDev base except its own large icon and colorful
 * small icon resources.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwInfo;

public class McbGwS0Dev extends McbGwDev {

    public McbGwS0Dev(McbGwInfo info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s0;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mbgw_colorful_dev_icon_s0;
    }
}
