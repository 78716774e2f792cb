/*
 * Created by CameraInfo's default generator for subtype 3, and differs from CameraDev only in the
 * large and small icon resources it returns.
 */
package com.galmevo.camera2.dev;

import com.galmevo.camera2.R;
import com.galmevo.camera2.data.CameraInfo;

public class Camera003Dev extends CameraDev {

	public Camera003Dev(CameraInfo info) {
		super(info);
	}

	@Override
	public int getIconRid() {
		return R.drawable.camr2_003_dev_icon_wifi;
	}

	@Override
	public int getSmallIconRid() {
		return R.drawable.camr2_colorful_003_dev_icon_wifi;
	}

}
