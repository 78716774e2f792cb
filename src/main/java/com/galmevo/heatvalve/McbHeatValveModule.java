/*
 * Registers heat valve support with the kit. init first runs the native module setup, then appends
 * copy info for the eight heat valve data classes; getJniClass hands back that same list. run
 * registers the branch slave implementation under a fixed key and adds a device type built from
 * fixed id arrays to the shared data manager. Calling init again appends all eight entries a
 * second time, since the list is never cleared.
 */
package com.galmevo.heatvalve;

import com.galmevo.base.api.UiShareData;
import com.galmevo.heatvalve.data.ClibHeatValveDate;
import com.galmevo.heatvalve.data.ClibHeatValvePeriod;
import com.galmevo.heatvalve.data.ClibHeatValvePeriodParam;
import com.galmevo.heatvalve.data.ClibHeatValveTemp;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.heatvalve.data.ClibHeatValveTimerInfo;
import com.galmevo.heatvalve.data.ClibMcbHeatValve;
import com.galmevo.heatvalve.data.McbHeatValveInfo;
import com.galmevo.heatvalve.dev.McbHeatValveBranchSlave;
import com.galmevo.heatvalve.dev.McbHeatValveDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * <p>
 * 暖气阀模块管理类
 * </p>
 */
public class McbHeatValveModule implements ModuleInterface {
	private static final String MODEL_NAME = "module_mcb_air_con";
	private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

	@Override
	public int init() {
		// The native setup's result is ignored, and init returns 0 in every case.
		jniInitModule();

		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbHeatValve.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValveDate.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValveTemp.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValvePeriod.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValvePeriodParam.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(McbHeatValveInfo.class));

		// Both timer classes are listed so their instances can pass through the same copy
		// mechanism as the other data classes.
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValveTimer.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHeatValveTimerInfo.class));
		return 0;
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass() {
		return mClassCopyInfos;
	}

	@Override
	public void procCompatible(String longVer) {

	}

	@Override
	public void run() {
		// 添加暖气阀子设备实现类
		UiShareData.sApiFactory.addBranchType(
				"branch.McbHeatValveSlave", new McbHeatValveBranchSlave());

		// 添加暖气阀设备处理类
		McbHeatValveDevType devType = new McbHeatValveDevType(
				new int[]{30},
				new int[][]{{53, 110, 122}});
		ShareData.sDataManager.addSupportDev(devType);
	}

	@Override
	public void release() {

	}

	@Override
	public String moduleName() {
		return MODEL_NAME;
	}

	/**
	 * Returns an int that init discards.
	 */
	private static native int jniInitModule();
}
