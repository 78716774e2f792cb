/*
 * Gateway device that keeps the S3 network accessors, uses its own icons, and narrows the info
 * getter to the S9 info type.
 */
package com.galmevo.mcbgw.dev;

import android.support.annotation.Nullable;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS9Info;

public class McbGwS9Dev extends McbGwS3Dev {

    public McbGwS9Dev(McbGwS9Info info) {
        super(info);
    }

    @Nullable
    @Override
    public McbGwS9Info getMcbGwInfo() {
        // instanceof is false for null, so both a missing info and one of another type make this
        // return null.
        if (mInfo instanceof McbGwS9Info) {
            return (McbGwS9Info)mInfo;
        }
        return null;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s9;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mbgw_colorful_dev_icon_s9;
    }
}
