/*
 * Created by CameraInfo's default generator for subtype 55 with exttype 2. Besides its own icons,
 * it opens a portrait control page when is_clusters is true.
 */
package com.galmevo.camera2.dev;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.camera2.R;
import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.camera2.ui.fragment.CameraPortControlFragment;

public class CameraC2Dev extends CameraDev {

	public CameraC2Dev(CameraInfo info) {
		super(info);
	}

	@Override
	public int getIconRid() {
		return R.drawable.camr2_c2_dev_icon_wifi;
	}
	
	@Override
	public boolean gotoControlPage(Context context, boolean is_clusters) {
		if (is_clusters) {
			Bundle bundle = new Bundle();
			bundle.putInt("bf.k.handle", getHandle());
			bundle.putBoolean("bf.k.st", true);
			bundle.putBoolean("bf.k.orientation.land", false);
			bundle.putBoolean("isSupportPtz", false);
			SimpleActivity.startFragment(context, CameraPortControlFragment.class.getName(), bundle);
			return true;
		}
		
		return false;
	}
	
	@Override
	public int getSmallIconRid() {
		return R.drawable.camr2_colorful_c2_dev_icon_wifi;
	}

}
