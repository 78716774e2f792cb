/*
 * Defines a device built from McbGwS3Info that keeps all McbGwDev behaviour except its two icons.
 * It reports DevRanks.GATEWAY as its rank.
 */
package com.galmevo.mcbgw.dev;

import android.support.annotation.NonNull;

import com.galmevo.base.api.DevRanks;
import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;

/**
 * S5(CB)多功能网关设备对象
 *
 */
public class McbGwCBDev extends McbGwDev {

    public McbGwCBDev(McbGwS3Info info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_cb;
    }

    @NonNull
    @Override
    public DevRanks getDevRank() {
        return DevRanks.GATEWAY;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mbgw_colorful_dev_icon_s5;
    }
}
