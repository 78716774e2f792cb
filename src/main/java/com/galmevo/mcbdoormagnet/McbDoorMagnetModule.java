/*
 * Wires the door-magnet module into the host framework. init calls the native registration and
 * collects copy info for the three data classes, and getJniClass hands that list back, so it is
 * only filled once init has run. run registers the door-magnet branch type with the UI API factory
 * and a supported device type with the shared data manager. procCompatible and release do nothing.
 */
package com.galmevo.mcbdoormagnet;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbdoormagnet.data.ClibAutoGuard;
import com.galmevo.mcbdoormagnet.data.ClibDoorMagnet;
import com.galmevo.mcbdoormagnet.data.DoorMagnetInfo;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetBranchSlave;
import com.galmevo.mcbdoormagnet.dev.DoorMagnetDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbDoorMagnetModule implements ModuleInterface {
	private static final String MODEL_NAME = "module_mcb_door_magnet";
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

	@Override
	public int init() {
		// The native call's return value is ignored, so init always reports 0.
		jniInitModule();
		// 添加jni需复制的类
		mClassCopyInfos.add(JniUtil.getCopyInfo(DoorMagnetInfo.class));
		// Each init call appends again; calling it twice would list every class twice.
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDoorMagnet.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAutoGuard.class));
		return 0;
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		// Returns the module's own list rather than a copy, so changes by the caller show up here.
		return mClassCopyInfos;
	}

	@Override
	public void run() {
		// 添加分组设备
		UiShareData.sApiFactory.addBranchType(
				DoorMagnetBranchSlave.sBranchId, new DoorMagnetBranchSlave());

		// 添加支持的设备类型
		DoorMagnetDevType zbDevType = new DoorMagnetDevType(
				new int[]{30},
				new int[][]{{36, 43, 39, 67}});
		// The device type is built from the two integer arrays exactly as written above and is
		// registered after the branch type.
		ShareData.sDataManager.addSupportDev(zbDevType);
	}

	@Override
	public void procCompatible(String uniqueVer) {
	}

	@Override
	public void release() {
	}

	/** jni注册 */
	private static native int jniInitModule();

	@Override
	public String moduleName() {
		return MODEL_NAME;
	}
}
