/*
 * Gateway device built on McbGwS3Dev, so it inherits every S3 network accessor, and it changes
 * only the two icon resources.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;

public class McbGwS10Dev extends McbGwS3Dev {

    public McbGwS10Dev(McbGwS3Info info) {
        super(info);
    }

    @Override
    public int getIconRid() {
        return R.drawable.mbgw_dev_icon_s10;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mbgw_colorful_dev_icon_s10;
    }
}
