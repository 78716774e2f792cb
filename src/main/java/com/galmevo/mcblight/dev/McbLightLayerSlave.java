/*
 * Light slave for layered lamps, holding the LightLayerInfo taken from its native info object. It
 * opens the tab page on the layer fragment and offers a layer command controller before falling
 * back to the base class's interfaces. getSceneData records power, layer, and either the working
 * mode or cold value and brightness as scene configs.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightLayerLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightLayerFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.mcblight.data.ClibMcbLightLayerInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightLayerSlave extends McbLightSlave
{
	private LightLayerInfo mLayerInfo;

	public McbLightLayerSlave(ClibMcbLightLayerInfo dev)
	{
		super(dev);
		// Feeds both the layer controller and the scene export; getSceneData checks it for null.
		mLayerInfo = dev.getBaseLight();
	}

	@Override
	public boolean gotoControlPage(Context context, boolean showPage)
	{
		// 进入的是层叠灯光标签页
		if (showPage) {
			McbLightCtrlHelper helper = new McbLightCtrlHelper(getHandle());
			LightTabFragment.showThisPage(context, getHandle(), LightLayerFragment.class, false, helper);
		}
		// With showPage false, nothing is opened and false is returned.
		return showPage;
	}

	@Override
	public <T> T getLightImpl(@NonNull Class<T> cls, LightSendCmdInterface sendCmd)
	{
		// Matches when the requested type is LightLayerLightCmdCtrlImpl or one of its supertypes;
		// each call builds a new controller.
		if (cls.isAssignableFrom(LightLayerLightCmdCtrlImpl.class)) {
			return (T) new LightLayerLightCmdCtrlImpl(sendCmd, mLayerInfo);
		}

		return super.getLightImpl(cls, sendCmd);
	}

	@Override
	public boolean isSupportLightImpl(Class<?> clz)
	{
		// Must agree with getLightImpl so that callers only request what they can get.
		if (clz.isAssignableFrom(LightLayerLightCmdCtrlImpl.class)) {
			return true;
		}

		return super.isSupportLightImpl(clz);
	}

	@Override
	public SceneDevJson getSceneData()
	{
		Master master = getMaster();
		// Without a master or layer info, no scene entry can be formed, so null is returned.
		if (master == null || mLayerInfo == null) {
			return null;
		}

		SceneDevJson sceneDev = new SceneDevJson();
		// 设备类型名称 rflamp
		sceneDev.setDeviceName("rflamp");
		sceneDev.setSn(master.getSn(), getSn());
		// When the lamp is off, the scene holds only onoff=false. When it is on, it holds onoff,
		// layer and then a mode or colour entry.
		if (getPower()) {
			List<JSONObject> configs = new ArrayList<JSONObject>();
			configs.add(SceneDevJson.buildConfig("onoff", mapPowerToJson(true)));
			configs.add(SceneDevJson.buildConfig("layer", mLayerInfo.getCmdConfigLayer()));
			// 模式 8~11 记录工作模式，其他模式记录色温和亮度
			BaseLight light = getMcbLight();
			if (light != null) {
				byte mode = light.getModeId();
				// Modes 8 to 11 are saved as wc_mode. Other modes save cold value and brightness,
				// with a brightness of 0 stored as 100; for example, cold 30 and brightness 0 give
				// [30, 100]. If mLightWc2 is null, only onoff and layer are saved.
				if (mode == 8 ||
						mode == 9 ||
						mode == 10 ||
						mode == 11) {
					configs.add(SceneDevJson.buildConfig("wc_mode", mode));

				} else if (mLayerInfo.mLightWc2 != null) {
					configs.add(SceneDevJson.buildConfig("wc_l",
							new int[]{ mLayerInfo.mLightWc2.getCold(),
									mLayerInfo.mLightWc2.getColdLight() == 0 ? 100 : (int) mLayerInfo.mLightWc2.getColdLight()}));
				}
			}
			sceneDev.setConfigs(SysUtils.Arrays.toArray(configs));

		} else {
			sceneDev.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(false)));
		}

		return sceneDev;
	}
}
