/*
 * Specializes the light slave for records that carry cold/warm-only light info. It keeps that info
 * and adds the LightWcLightCmdCtrlImpl capability ahead of the parent's ones. It opens the
 * tab-based control page and describes the current state as scene JSON.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightWcLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightWcOnlyInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightControlFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.mcblight.data.ClibMcbLightWcOnlyInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightWcOnlySlave extends McbLightSlave {

	private LightWcOnlyInfo mWcInfo;

	public McbLightWcOnlySlave(ClibMcbLightWcOnlyInfo dev) {
		super(dev);
		// Kept alongside the parent's cached BaseLight; the cold/warm implementation and the scene
		// data read it.
		mWcInfo = dev.getBaseLight();
	}

	@Override
	public boolean gotoControlPage(Context context, boolean isAdd) {
		// Does nothing when isAdd is false and returns that value, without calling the parent.
		if (isAdd) {
			LightTabFragment.showThisPage(context, getHandle()
					, LightControlFragment.class, false, new McbLightCtrlHelper(getHandle()));
		}
		return isAdd;
	}

	@Override
	public <T> T getLightImpl(@NonNull Class<T> impl, LightSendCmdInterface iface) {
		// Checked before the parent, so a request for a shared supertype such as Object.class now
		// gets the cold/warm implementation.
		if (impl.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
			return (T) new LightWcLightCmdCtrlImpl(iface, mWcInfo, mWcInfo.mLightWc);
		}
		return super.getLightImpl(impl, iface);
	}

	@Override
	public boolean isSupportLightImpl(Class<?> impl) {
		if (impl.isAssignableFrom(LightWcLightCmdCtrlImpl.class)) {
			return true;
		} else {
			return super.isSupportLightImpl(impl);
		}
	}

	@Override
	public SceneDevJson getSceneData() {
		Master master = getMaster();
		// No scene data can be built without a master or cold/warm info.
		if (master == null || mWcInfo == null) {
			return null;
		}

		SceneDevJson sceneJson = new SceneDevJson();
		sceneJson.setDeviceName("rflamp");
		sceneJson.setSn(master.getSn(), getSn());
		if (getPower()) {
			List<JSONObject> configList = new ArrayList<>();
			configList.add(SceneDevJson.buildConfig("onoff", mapPowerToJson(true)));
			BaseLight baseLight = getMcbLight();
			if (baseLight != null) {
				byte mode = baseLight.getModeId();
				// Modes 8 to 11 are stored as wc_mode. Any other mode stores cold and brightness,
				// with brightness 0 sent as 100; for example, cold 40 and brightness 0 give [40,
				// 100].
				if (mode == 8 || mode == 9 || mode == 10 || mode == 11) {
					configList.add(SceneDevJson.buildConfig("wc_mode", (int) mode));
				} else if (mWcInfo.mLightWc != null) {
					configList.add(SceneDevJson.buildConfig("wc_l"
							, new int[]{mWcInfo.mLightWc.getCold(), mWcInfo.mLightWc.getColdLight() == 0 ? 100 : (int) mWcInfo.mLightWc.getColdLight()}));
				}
			}
			sceneJson.setConfigs(SysUtils.Arrays.toArray(configList));
		} else {
			// When the light is off, the scene holds only onoff 0.
			sceneJson.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(false)));
		}
		return sceneJson;
	}
}
