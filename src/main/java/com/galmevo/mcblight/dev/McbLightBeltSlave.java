/*
 * Represents one light-belt device behind a gateway and adapts its state to the shared light UI,
 * the scene engine and home-screen shortcuts. The belt data object is taken from the device info
 * once, at construction, and is reused by the command controller and by the scene export. Callers
 * query isSupportLightImpl and getLightImpl with an interface type to get either a belt RGB
 * command controller or this object as the tab UI hook. getSceneData turns the current power, flow
 * speed and mode or colour into scene configuration entries.
 */
package com.galmevo.mcblight.dev;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.base.api.Master;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.helper.LauncherHelper;
import com.galmevo.base.shortcut.CmpgDevShortFragment;
import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.comm.light.ctrl.LightBeltRgbLightCmdCtrlImpl;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.impl.LightSendCmdInterface;
import com.galmevo.comm.light.ui.LightBeltControlFragment;
import com.galmevo.comm.light.ui.LightTabFragment;
import com.galmevo.comm.light.ui.impl.LightTabUiInterface;
import com.galmevo.comm.light.ui.shortctrl.BeltShortFragment;
import com.galmevo.mcblight.R;
import com.galmevo.mcblight.data.ClibMcbLightBeltInfo;
import com.galmevo.mcblight.impl.helper.McbLightCtrlHelper;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.protocol.lnkg.SceneDevJson;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;
import java.util.List;

public class McbLightBeltSlave extends McbLightSlave implements LightTabUiInterface {

    /**
     * Belt state shared with every command controller built by getLightImpl and read by
     * getSceneData; it may be null, which getSceneData checks.
     */
    private LightBeltInfo mBeltInfo;

    public McbLightBeltSlave(DevInfoInterface info) {
        super(info);
        // The cast requires the info to be a ClibMcbLightBeltInfo; any other info type throws
        // ClassCastException here.
        mBeltInfo = ((ClibMcbLightBeltInfo)info).getBaseLight();
    }

    @Override
    protected Class<? extends CmpgDevShortFragment> getShortFragmentClass() {
        return BeltShortFragment.class;
    }

    @Override
    public boolean gotoControlPage(Context context, boolean isClick) {
        // The page opens only for a click, and the return value mirrors isClick, so a non-click
        // reports that nothing was handled.
        if (isClick) {
            LightTabFragment.showThisPage(context, getHandle(), LightBeltControlFragment.class, false
                    , new McbLightCtrlHelper(getHandle()));
        }
        return isClick;
    }

    @Override
    public int getIconRid() {
        return R.drawable.mlgt_ic_belt;
    }

    @Override
    public int getSmallIconRid() {
        return R.drawable.mlgt_colorful_belt_ic;
    }

    @Override
    public <T> T getLightImpl(@NonNull Class<T> interfaceType, LightSendCmdInterface sendInterface) {
        // isAssignableFrom matches any supertype or interface of the controller class, so the
        // checks run in order and the first match wins; for Object.class the controller branch is
        // taken. Each call builds a new controller around the same mBeltInfo.
        if (interfaceType.isAssignableFrom(LightBeltRgbLightCmdCtrlImpl.class)) {
            return (T) new LightBeltRgbLightCmdCtrlImpl(sendInterface, mBeltInfo);
        }
        else if (interfaceType.isAssignableFrom(LightTabUiInterface.class)) {
            // The slave acts as its own tab UI hook, so onTabPageChange below receives the tab
            // page callbacks.
            return (T) this;
        }
        return super.getLightImpl(interfaceType, sendInterface);
    }

    @Override
    public boolean isSupportLightImpl(Class<?> interfaceType) {
        // These checks mirror getLightImpl, so a type reported as supported here gets an object
        // from that method.
        if (interfaceType.isAssignableFrom(LightBeltRgbLightCmdCtrlImpl.class)) {
            return true;
        }
        else if (interfaceType.isAssignableFrom(LightTabUiInterface.class)) {
            return true;
        }
        return super.isSupportLightImpl(interfaceType);
    }

    @Override
    public void onTabPageChange(@NonNull String tag, @NonNull BaseTabFragment fragment) {
        // 改变状态栏的颜色
        fragment.getBarHelper()
                .setBarBackground(UiShareData.sThemeManager.getColor(R.styleable.CustomTheme_color_main_theme_bg
                , ThemeManager.getColor(R.color.comm_main)));
        fragment.setTabBackgroundColor(0xCC000000);// 80%不透明的黑色
        fragment.setTabLineColor(Color.TRANSPARENT);
    }

    @Override
    public int getRmtListIc(int rmtModel) {
        return getRmtListIc(mMcbLight, rmtModel, true);
    }

    @Override
    public SceneDevJson getSceneData() {
        Master master = getMaster();
        // Without a gateway there is no master serial for setSn, so no scene data is produced.
        if (master == null || mBeltInfo == null) {
            return null;
        }
        SceneDevJson sceneJson = new SceneDevJson();
        sceneJson.setDeviceName("rflamp_belt");
        sceneJson.setSn(master.getSn(), getSn());
        // 开关状态
        if (getPower()) {
            BaseLight light = getMcbLight();
            List<JSONObject> jojoList = new ArrayList<>();
            jojoList.add(SceneDevJson.buildConfig("onoff", mapPowerToJson(true)));
            if (light != null) {
                // 流动速度
                int flickInterval = 1;
                // A zero interval is replaced by 1, so an interval of 0 is exported as flash_speed
                // 1 and an interval of 5 stays 5.
                if (mBeltInfo.getFlickInterval() != 0) {
                    flickInterval = mBeltInfo.getFlickInterval();
                }
                jojoList.add(SceneDevJson.buildConfig("flash_speed", flickInterval));
                byte modeId = light.getModeId();
                LightRgb rgb;
                // 流动模式
                if(modeId >= 85 && modeId <= 90){
                    jojoList.add(SceneDevJson.buildConfig("belt_mode", modeId));
                }
                // 彩灯模式
                else if ((rgb = mBeltInfo.getMcbLightRgb()) != null) {
                    jojoList.add(SceneDevJson.buildConfig("rgb_l"
                            , mapLightAndColorToJson(rgb.getLightValue(), rgb.getRgb())));
                }
            }
            // When the light object is null the list holds only the onoff entry.
            sceneJson.setConfigs(SysUtils.Arrays.toArray(jojoList));
        } else {
            sceneJson.setConfigs(SceneDevJson.buildConfig("onoff", mapPowerToJson(false)));
        }
        return sceneJson;
    }

    @Override
    public void createLauncher(@NonNull String name) {
        Master master = UiShareData.sApiFactory.tryGetMaster(this);
        // With no gateway found, the shortcut is created with master serial 0 instead of failing.
        final long masterSn = master != null ? master.getSn() : 0;
        LauncherHelper help =
                new LauncherHelper( name, R.drawable.mlgt_ic_launcher_drawable_belt,
                        new LauncherHelper.Builder()
                                .setDeviceSn(getSn())
                                .setMasterDeviceSn(masterSn));
        LauncherHelper.showCreateToast(help.create());
    }
}
