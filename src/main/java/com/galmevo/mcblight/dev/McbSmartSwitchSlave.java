/*
 * Models a smart switch on the light base class: it supplies switch icons and names, opens the
 * switch control page, and handles voice, scene and launcher requests. Voice control goes through
 * a McbLightCtrlHelper and touches only power. Scene data and launcher shortcuts carry the device
 * serial together with the owning master's serial. The settings object is created once and reused,
 * and it gets the current handle on every request.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.impl.DefaultDevSettingImpl;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.comm.light.impl.LightPowerInterface;
import com.galmevo.comm.light.ui.SmartSwitchFragment;
import com.galmevo.comm.light.ui.shortctrl.SwitchShortFragment;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLight;
import com.galmevo.mcblight.impl.McbSmartSwitchSettingImpl;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.protocol.speech.controller.SpeechData;
import com.galmevo.wukit.protocol.speech.impl.ActionType;
import com.galmevo.wukit.protocol.speech.impl.ExecutorType;

/**
 * 智能开关
 */

public class McbSmartSwitchSlave extends McbLightSlave {
    /**
     * Created on the first getDevSettingInterface call and reused after that; its handle is reset
     * on each call.
     */
    private DefaultDevSettingImpl mDevSetting;

    public McbSmartSwitchSlave(ClibMcbLight baseLight) {
        super(baseLight);
    }

    @Override
    public boolean gotoControlPage(Context context, boolean blockAnim) {
        // The return value mirrors blockAnim: when it is true the page is opened and the caller is
        // told it was handled; when it is false nothing opens and false is returned.
        if (blockAnim) {
            SmartSwitchFragment.showThisPage(context, getHandle(), new McbLightCtrlHelper(getHandle()));
        }
        return blockAnim;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_ic_switch;
    }

    @Override
    public int getNameRid() {
        return R.string.mlgt_switch_name;
    }

    @Override
    public int getIconRidInGwPage() {
        return R.drawable.mlgt_ic_switch_group;
    }

    @Override
    public int getRmtListIc(int icIdx) {
        return R.drawable.mlgt_ic_rmt_sw;
    }

    @Override
    @StringRes
    public int parsePowerState() {
        // Gives a string resource id rather than text, chosen from getPower(): on gives
        // cmlt_sw_power_on and off gives cmlt_sw_power_off.
        return getPower() ? R.string.cmlt_sw_power_on : R.string.cmlt_sw_power_off;
    }

    @Override
    public void speechControl(@NonNull SpeechData speechData) {
        // Only the power action is processed; speech data without it gets no result from this
        // device.
        McbLightCtrlHelper lightCtrlHelper = new McbLightCtrlHelper(this);
        // 仅处理电源开关的语音控制
        if (speechData.hasAction(ActionType.ACTION_POWER)) {
            LightPowerInterface powerImp = lightCtrlHelper.getLightImpl(LightPowerInterface.class);
            if (powerImp != null) {
                // The delay default is written only for a trend-style power request on hardware
                // that reports delay support; 12 is one of the section values in
                // McbLightDelayPowerHelper, at index 2.
                if (speechData.hasTrendPower() && mBaseLight.mIsSupportPowerDelay) {
                    // 设置延时开关的默认值
                    mBaseLight.mPowerDelay = 12;
                }
                // The switch turns on if either an explicit power-on or a power trend is present;
                // when both are false it turns off. The setPower return code is recorded as the
                // result for this device.
                int result = powerImp.setPower(speechData.getPower() || speechData.getTrendPower());
                speechData.addResult(this, ActionType.ACTION_POWER, result);
            }
        }
    }

    @NonNull
    @Override
    public ExecutorType getSpeechExecutorType() {
        return ExecutorType.EXE_MCB_LIGHT;
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Without a master no scene entry is built, since the serial pair needs the master's
        // serial.
        if (master == null) {
            return null;
        }

        SceneDevJson sceneDevJson = new SceneDevJson();
        sceneDevJson.setDeviceName("rflamp");
        sceneDevJson.setSn(master.getSn(), getSn());
        // The single "onoff" config reflects the power state at the moment the scene is captured.
        sceneDevJson.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(getPower())));

        return sceneDevJson;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        // Falls back to owner serial 0 when no master can be resolved.
        long ownerSn = master != null ? master.getSn() : 0;

        LauncherHelper launcherHelper = new LauncherHelper(name,
                R.drawable.mlgt_ic_launcher_drawable_switch,
                new LauncherHelper.Builder().setDeviceSn(getSn()).setMasterDeviceSn(ownerSn));
        LauncherHelper.showCreateToast(launcherHelper.create());
    }

    @Override
    public DefaultDevSettingImpl getDevSettingInterface() {
        // Lazy creation; setHandle runs on every call so the cached instance always points at this
        // device's current handle.
        if (mDevSetting == null) {
            mDevSetting = new McbSmartSwitchSettingImpl();
        }
        mDevSetting.setHandle(getHandle());
        return mDevSetting;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mlgt_colorful_sw_ic;
    }

    @Override
    protected Class<? extends CmpgDevShortFragment> getShortFragmentClass() {
        return SwitchShortFragment.class;
    }
}
