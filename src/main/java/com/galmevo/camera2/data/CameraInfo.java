/*
 * Device info for a camera, built on the Wi-Fi device info base class, that turns its digest into
 * a device object. createDevInterface hands itself to a static, replaceable generator, and the
 * default generator picks a class from the digest's subtype and exttype. memberSequence lists the
 * fields in order, ending with the nested ClibCamera, and clone copies that nested object so the
 * copy and original keep separate ones.
 */
package com.galmevo.camera2.data;

import android.support.annotation.NonNull;

import com.galmevo.camera2.dev.Camera003Dev;
import com.galmevo.camera2.dev.CameraC2Dev;
import com.galmevo.camera2.dev.CameraDev;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.data.WifiDevInfo;
import com.galmevo.wukit.dev.DevAppliType;
import com.galmevo.wukit.dev.DevAppliTypeData;
import com.galmevo.wukit.dev.DevGenerator;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.bs_logic.BsLogicUtils;

public class CameraInfo extends WifiDevInfo {
	/**
	 * Default choice: subtype 3 gives Camera003Dev, and subtype 55 gives CameraC2Dev for exttype 2
	 * and CameraDev for any other exttype; any other subtype returns null, e.g. subtype 7 with
	 * exttype 2 yields null.
	 */
	private static DevGenerator sDevGenerator = new DevGenerator() {
		@Override
		public DevInterface createDevInterface(DevInfoInterface devInfo) {
			CameraInfo info = (CameraInfo) devInfo;
			int subtype = info.getDigest().getSubtype();
			int exttype = info.getDigest().getExttype();
			if (subtype == 3) {
				return new Camera003Dev(info);
				
			} else if (subtype == 55) {
				switch (exttype) {
				case 1:
				case 3:
					return new CameraDev(info);
					
				case 2:
					return new CameraC2Dev(info);
					
				default:
					return new CameraDev(info);
				}
			}
			
			return null;
		}
	};
	
	/**
	 * 设置相机设备生成器
	 * @param generator 设备生成器
	 */
	public static void setDevGenerator(DevGenerator generator) {
		// The field is static, so this replaces the generator for every CameraInfo; passing null
		// makes later createDevInterface calls throw NullPointerException.
		sDevGenerator = generator;
	}
	
	public ClibCamera mCamera;
	
	public static String[] memberSequence() {
		return new String[] {"mDigest", "mCommonInfo", "mCamera"};
	}
	
	@Override
	public DevInterface createDevInterface() {
		return sDevGenerator.createDevInterface(this);
	}
	
	@Override
	public @NonNull DevAppliType getDevAppliType() {
		return DevAppliType.SECURITY;
	}
	
	@Override
	public void getDevAppliTypeData(@NonNull DevAppliTypeData e) {
		// The category data carried for security devices is only the online flag.
		e.setData(isOnline());
	}
	
	@Override
	public int jniUpdate(int handle) {
		// A Macbee slave handle is swapped for this object's own handle before the parent update
		// runs; any other handle passes through unchanged.
		if (BsLogicUtils.Business.isMacbeeSlaveHandle(handle)) {
			return super.jniUpdate(getHandle());
		} else {
			return super.jniUpdate(handle);
		}
	}
	
	@Override
	public CameraInfo clone() {
		CameraInfo info = null;
		// On CloneNotSupportedException the failure is logged and null is returned instead of a
		// copy.
		try {
			info = (CameraInfo) super.clone();
			info.mCamera = mCamera != null ? mCamera.clone() : null;
		} catch (CloneNotSupportedException e) {
			Log.Clib.e("clone cameraInfo fail, e = " + e.getMessage());
			e.printStackTrace();
		}
		return info;
	}
}
