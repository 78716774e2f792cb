/*
 * Gateway variant of McbGwS3Dev that overrides only the large and small icon resources and
 * inherits everything else.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.R;
import com.galmevo.mcbgw.data.McbGwS3Info;

/**
 * 美宝网关设备, 使用美宝专用图标.
 */
public class McbGwMacbeeDev extends McbGwS3Dev {
	public McbGwMacbeeDev(McbGwS3Info info) {
		super(info);
	}

	@Override
	public int getIconRid() {
		return R.drawable.mbgw_dev_icon_macbee;
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.mbgw_colorful_dev_icon_macbee;
	}
}
