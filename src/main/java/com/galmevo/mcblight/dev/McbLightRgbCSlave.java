/*
 * Light slave for lamps that have both an RGB part and a single-colour part, kept in one
 * LightRgbCInfo. It opens the tab page on the single-colour fragment and hands out controllers for
 * either part, scene UI, tab UI and, when supported, the newer scene interface, before deferring
 * to the base class. getSceneData picks RGB or single-colour configs depending on the lamp's
 * current mode.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightCLightCmdCtrlImpl;
import com.galmevo.comm.light.ctrl.LightRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightRgbCInfo;
import com.galmevo.comm.light.impl.LightSceneInterface;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.realize.LightCTabUiImpl;
import com.galmevo.comm.light.ui.realize.LightSceneUiImpl;
import com.galmevo.mcblight.data.ClibMcbLightRgbCInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.mcblight.impl.helper.McbLightSceneCtrlImpl;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightRgbCSlave extends McbLightSlave
{
	/**
	 * Its mLightC and mLightRgb parts are passed to the controllers and read for scene export.
	 */
	private LightRgbCInfo mRgbCInfo;

	public McbLightRgbCSlave(ClibMcbLightRgbCInfo dev)
	{
		super(dev);
		mRgbCInfo = dev.getBaseLight();
	}

	@Override
	public boolean gotoControlPage(Context context, boolean showPage)
	{
		// 进入的是单色标签页
		if (showPage) {
			McbLightCtrlHelper helper = new McbLightCtrlHelper(getHandle());
			LightTabFragment.showThisPage(context, getHandle(), LightSingleCFragment.class, true, helper);
		}
		// With showPage false, nothing is opened and false is returned.
		return showPage;
	}

	@Override
	public <T> T getLightImpl(@NonNull Class<T> cls, LightSendCmdInterface sendCmd)
	{
		// 单色灯控制接口
		if (cls.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
			return (T) new LightCLightCmdCtrlImpl(sendCmd, mRgbCInfo, mRgbCInfo.mLightC);
		}

		// Rgb 控制接口
		if (cls.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
			return (T) new LightRgbLightCmdCtrlImpl(sendCmd, mRgbCInfo, mRgbCInfo.mLightRgb);
		}

		// 情景界面接口
		if (cls.isAssignableFrom(LightSceneUiImpl.class)) {
			return (T) new LightSceneUiImpl();
		}

		// 标签页UI操作接口
		if (cls.isAssignableFrom(LightTabUiInterface.class)) {
			return (T) new LightCTabUiImpl();
		}

		// Rgb 新版情景接口
		if (isSupportNewScene() && cls.isAssignableFrom(LightSceneInterface.class)) {
			return (T) new McbLightSceneCtrlImpl(sendCmd, mMcbLight, mRgbCInfo.mLightRgb, null);
		}

		return super.getLightImpl(cls, sendCmd);
	}

	@Override
	public boolean isSupportLightImpl(Class<?> clz)
	{
		// Each check mirrors a branch in getLightImpl, so support and creation stay in step.
		if (clz.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
			return true;
		}

		if (clz.isAssignableFrom(LightRgbLightCmdCtrlImpl.class)) {
			return true;
		}

		if (clz.isAssignableFrom(LightSceneUiImpl.class)) {
			return true;
		}

		if (clz.isAssignableFrom(LightTabUiInterface.class)) {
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
		// Without the RGB part there is nothing to export, so null is returned even if the
		// single-colour part exists.
		if (master == null || mRgbCInfo == null || mRgbCInfo.mLightRgb == null) {
			return null;
		}

		SceneDevJson sceneDev = new SceneDevJson();
		sceneDev.setDeviceName("rflamp");
		sceneDev.setSn(master.getSn(), getSn());
		// When the lamp is off, the scene holds only onoff=false.
		if (getPower()) {
			List<JSONObject> configs = new ArrayList<JSONObject>();
			configs.add(SceneDevJson.buildConfig("onoff", mapPowerToJson(true)));
			BaseLight light = getMcbLight();
			if (light != null) {
				byte mode = light.getModeId();
				// In RGB mode, mode 7 stores brightness and colour as rgb_l, and other modes store
				// rgb_mode. Outside RGB mode, modes 8 to 11 store wc_mode, and anything else
				// stores wc_l as [50, brightness].
				if (light.isRGBMode()) {
					// 模式 7 记录亮度和颜色，其他记录模式
					if (mode == 7) {
						configs.add(SceneDevJson.buildConfig(
								"rgb_l",
								mapLightAndColorToJson(mRgbCInfo.mLightRgb.getLightValue(), mRgbCInfo.mLightRgb.getRgb())));

					} else {
						configs.add(SceneDevJson.buildConfig("rgb_mode", mode));
					}

				} else {
					if (mode == 8 ||
							mode == 9 ||
							mode == 10 ||
							mode == 11) {
						configs.add(SceneDevJson.buildConfig("wc_mode", mode));

					} else {
						// The first value is fixed at 50. A missing single-colour part or a
						// brightness of 0 gives 100, so brightness 40 gives [50, 40] and
						// brightness 0 gives [50, 100].
						configs.add(SceneDevJson.buildConfig(
								"wc_l",
								new int[] {
										50,
										(mRgbCInfo.mLightC == null || mRgbCInfo.mLightC.getLightValue() == 0)
												? 100 : (int) mRgbCInfo.mLightC.getLightValue() }));
					}
				}
			}
			sceneDev.setConfigs(SysUtils.Arrays.toArray(configs));
		} else {
			sceneDev.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(false)));
		}

		return sceneDev;
	}
}
