/*
 * Represents a gateway light that has only a colour-temperature channel. It opens the
 * single-channel control page, supplies a C-channel command controller and a tab UI object on
 * request, and exports its state as scene entries: power, then either a preset mode id or a
 * brightness pair.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.comm.light.ctrl.LightCLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightCOnlyInfo;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightSingleCFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.realize.LightCTabUiImpl;
import com.galmevo.mcblight.data.ClibMcbLightCOnlyInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightCOnlySlave extends McbLightSlave {

    private LightCOnlyInfo mCOnlyInfo;

    public McbLightCOnlySlave(ClibMcbLightCOnlyInfo info) {
        super(info);
        // Kept for the command controller and scene export; getSceneData reads its mLightC
        // channel.
        mCOnlyInfo = info.getBaseLight();
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isClick) {
        if (isClick) {
            LightTabFragment.showThisPage(context, getHandle(), LightSingleCFragment.class, false
                    , new McbLightCtrlHelper(getHandle()));
        }
        return isClick;
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> interfaceType, LightSendCmdInterface sendInterface) {
        // As in the other slaves, the first matching supertype wins, and each call builds a new
        // controller over the same info and channel.
        if (interfaceType.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            return (T) new LightCLightCmdCtrlImpl(sendInterface, mCOnlyInfo, mCOnlyInfo.mLightC);
        }
        else if (interfaceType.isAssignableFrom(LightTabUiInterface.class)) {
            // A fresh tab UI object is created on every request instead of reusing this device.
            return (T) new LightCTabUiImpl();
        }
        return super.getLightImpl(interfaceType, sendInterface);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> interfaceType) {
        if (interfaceType.isAssignableFrom(LightCLightCmdCtrlImpl.class)) {
            return true;
        }
        else if (interfaceType.isAssignableFrom(LightTabUiInterface.class)) {
            return true;
        }
        return super.isSupportLightImpl(interfaceType);
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Unlike the belt slave, only the master is checked; mCOnlyInfo is dereferenced below
        // without a null test.
        if (master == null) {
            return null;
        }
        SceneDevJson sceneJson = new SceneDevJson();
        sceneJson.setDeviceName("rflamp");
        sceneJson.setSn(master.getSn(), getSn());
        // 开关状态
        if (getPower()) {
            BaseLight light = getMcbLight();
            List<JSONObject> jojoList = new ArrayList<>();
            jojoList.add(SceneDevJson.buildConfig("onoff", mapPowerToJson(true)));
            if (light != null) {
                byte modeId = light.getModeId();
                // Mode ids 8, 9, 10 and 11 are exported as wc_mode; every other id takes the
                // brightness branch.
                if(modeId == 8 || modeId == 9 ||
                        modeId == 10 || modeId == 11){
                    jojoList.add(SceneDevJson.buildConfig("wc_mode", modeId));
                } else {
                    // With no channel data, only the onoff entry is written for the lit light.
                    if (mCOnlyInfo.mLightC != null) {
                        // A brightness of 0 is sent as 100, so value 0 gives {50, 100} and value
                        // 40 gives {50, 40}; the first element is always 50.
                        jojoList.add(SceneDevJson.buildConfig("wc_l"
                                , new int[]{50, mCOnlyInfo.mLightC.getLightValue() == 0 ? 100 : (int) mCOnlyInfo.mLightC.getLightValue()}));
                    }
                }
            }
            sceneJson.setConfigs(SysUtils.Arrays.toArray(jojoList));
        } else {
            sceneJson.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(false)));
        }
        return sceneJson;
    }
}
