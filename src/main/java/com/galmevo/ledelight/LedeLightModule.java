/*
 * Plugs the light module into the host framework. init first calls the native jniInitModule, then
 * builds the list of data classes that getJniClass hands back, so getJniClass returns an empty
 * list until init has run. run registers the branch device factory and two supported device types
 * with the shared data manager. The copy-info list is the only state kept.
 */
package com.galmevo.ledelight;

import com.galmevo.base.api.UiShareData;
import com.galmevo.ledelight.data.ClibLedeLight;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.ledelight.data.LedeL5Stat;
import com.galmevo.ledelight.data.LedeLightInfo;
import com.galmevo.ledelight.data.LedeLightOnStat;
import com.galmevo.ledelight.data.LedeLightStat;
import com.galmevo.ledelight.data.LedeLightTimerInfo;
import com.galmevo.ledelight.data.MagicLightInfo;
import com.galmevo.ledelight.dev.LedeLightBranchDev;
import com.galmevo.ledelight.dev.LedeLightDevType;
import com.galmevo.ledelight.dev.MagicLightDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/** 灯带，灯具，智能灯模块 */
public class LedeLightModule implements ModuleInterface {
	private static final String		NAME = "module_lede_light";

	private ArrayList<ClassCopyInfo>	mClassCopyInfos;

	public LedeLightModule()
	{
		mClassCopyInfos = new ArrayList<>();
	}

	@Override
	public String moduleName()
	{
		return NAME;
	}

	@Override
	public int init()
	{
		jniInitModule();

		// One copy-info entry per data class that crosses the native boundary. Each of these
		// classes declares memberSequence to give its field order.
		mClassCopyInfos.add(JniUtil.getCopyInfo(LedeLightInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLedeLight.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(LedeL5Stat.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(LedeLightStat.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(LedeLightOnStat.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLedeLightTimer.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(LedeLightTimerInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(MagicLightInfo.class));
		return 0;
	}
	@Override
	public void run()
	{
		// The branch type is registered under this fixed key, so any lookup has to use the same
		// string.
		UiShareData.sApiFactory.addBranchType("branch.LedeLightDev", new LedeLightBranchDev());

		// Both device types take the same first array and differ only in the nested array, which
		// is passed here as literal values.
		LedeLightDevType type = new LedeLightDevType(new int[]{26}, new int[][]{{1}});
		ShareData.sDataManager.addSupportDev(type);
		MagicLightDevType magicType = new MagicLightDevType(new int[]{26}, new int[][]{{4, 2}});
		ShareData.sDataManager.addSupportDev(magicType);
	}

	@Override
	public void procCompatible(String compatInfo)
	{
	}

	@Override
	public void release()
	{
	}

	@Override
	public ArrayList<ClassCopyInfo> getJniClass()
	{
		return mClassCopyInfos;
	}

	private static native int  jniInitModule();
}
