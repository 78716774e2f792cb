/*
 * Light slave for RGB-only lamps, holding the LightRgbInfo taken from its native info object. It
 * opens the default light tab page and offers the RGB controller, scene UI and, when supported,
 * the newer scene interface, before deferring to the base class. getSceneData records power and,
 * when on, either brightness with colour or the current mode.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightRgbInfo;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.mcblight.data.ClibMcbLightRgbInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.mcblight.impl.helper.McbLightSceneCtrlImpl;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightRgbSlave extends McbLightSlave
{
	/**
	 * Source of the mLightRgb part passed to controllers and read for scene export.
	 */
	private LightRgbInfo mRgbInfo;

	public McbLightRgbSlave(ClibMcbLightRgbInfo dev)
	{
		super(dev);
		mRgbInfo = dev.getBaseLight();
	}

	@Override
	public boolean gotoControlPage(Context context, boolean showPage)
	{
		// 进入的是rgb标签页
		if (showPage) {
			McbLightCtrlHelper helper = new McbLightCtrlHelper(getHandle());
			// Unlike the other slaves, no fragment class is passed, so the tab page's default
			// fragment is used.
			LightTabFragment.showThisPage(context, getHandle(), helper);
		}
		return showPage;
	}

	@Override
	public <T> T getLightImpl(@NonNull Class<T> cls, LightSendCmdInterface sendCmd)
	{
		// Rgb 控制接口
		if (cls.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
			return (T) new LightRgbLightCmdCtrlImpl(sendCmd, mRgbInfo, mRgbInfo.mLightRgb);
		}

		// 情景界面接口
		if (cls.isAssignableFrom(LightSceneUiImpl.class)) {
			return (T) new LightSceneUiImpl();
		}

		// Rgb 新版情景接口
		if (isSupportNewScene() && cls.isAssignableFrom(LightSceneInterface.class)) {
			return (T) new McbLightSceneCtrlImpl(sendCmd, mMcbLight, mRgbInfo.mLightRgb, null);
		}
		
		return super.getLightImpl(cls, sendCmd);
	}

	@Override
	public boolean isSupportLightImpl(Class<?> clz)
	{
		// Must stay in step with the branches of getLightImpl.
		if (clz.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
			return true;
		}
		
		if (clz.isAssignableFrom(LightSceneUiImpl.class)) {
			return true;
		}
		
		// Rgb 新版情景接口
		if (isSupportNewScene() && clz.isAssignableFrom(LightSceneInterface.class)) {
			return true;
		}
		
		return super.isSupportLightImpl(clz);
	}

	@Override
	public int getRmtListIc(int cmd)
	{
		// Delegates with the inherited light data and a fixed true flag.
		return getRmtListIc(mMcbLight, cmd, true);
	}

	@Override
	public SceneDevJson getSceneData()
	{
		Master master = getMaster();
		// Both the info and its RGB part are needed, otherwise null is returned.
		if (master == null || mRgbInfo == null || mRgbInfo.mLightRgb == null) {
			return null;
		}

		SceneDevJson sceneDev = new SceneDevJson();
		sceneDev.setDeviceName("rflamp");
		sceneDev.setSn(master.getSn(), getSn());
		// When the lamp is off, the scene holds only onoff=false. When it is on, onoff is followed
		// by one mode or colour entry if light data exists.
		if (getPower()) {
			BaseLight light = getMcbLight();
			List<JSONObject> configs = new ArrayList<JSONObject>();
			configs.add(SceneDevJson.buildConfig("onoff", mapPowerToJson(true)));
			if (light != null) {
				byte mode = light.getModeId();
				// 模式 7 记录亮度和颜色，其他记录模式
				if (mode == 7) {
					configs.add(SceneDevJson.buildConfig(
							"rgb_l",
							mapLightAndColorToJson(mRgbInfo.mLightRgb.getLightValue(), mRgbInfo.mLightRgb.getRgb())));

				} else {
					configs.add(SceneDevJson.buildConfig("rgb_mode", mode));
				}
			}
			sceneDev.setConfigs(SysUtils.Arrays.toArray(configs));

		} else {
			sceneDev.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(false)));
		}

		return sceneDev;
	}

}
