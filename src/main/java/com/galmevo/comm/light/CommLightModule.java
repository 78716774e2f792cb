/*
 * Registers the common light module with the module framework and declares the native calls that
 * send light commands. init() runs the native module setup first, then appends copy descriptors
 * for the light element classes and light info classes to a list created in the constructor.
 * getJniClass() hands that list to the caller. Calling init again appends the same descriptors a
 * second time. The LIGHT_CTRL_MODE_* bytes are the ctrl-mode values that the controllers in the
 * ctrl package pass down with each command. Two static helpers build the picture and scene tab
 * entries.
 */
package com.galmevo.comm.light;

import com.galmevo.base.ui.BaseTabFragment;
import com.galmevo.comm.light.data.BaseLight;
import com.galmevo.comm.light.data.LightBeltInfo;
import com.galmevo.comm.light.data.LightCOnlyInfo;
import com.galmevo.comm.light.data.LightLayerInfo;
import com.galmevo.comm.light.data.LightRgbCInfo;
import com.galmevo.comm.light.data.LightRgbInfo;
import com.galmevo.comm.light.data.LightRgbWcInfo;
import com.galmevo.comm.light.data.LightWcOnlyInfo;
import com.galmevo.comm.light.data.element.LightC;
import com.galmevo.comm.light.data.element.LightRgb;
import com.galmevo.comm.light.data.element.LightWc;
import com.galmevo.comm.light.ui.CommLightPictureFragment;
import com.galmevo.comm.light.ui.CommLightSceneFragment;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 普通灯模块
 */
public class CommLightModule implements ModuleInterface {

    /**
     * Value returned by moduleName().
     */
    private static final String NAME = "module_comm_light";

    /**
     * 冷暖灯控制模式
     */
    public static final byte LIGHT_CTRL_MODE_WC_UPPER = 8;
    /**
     * The layer controller chooses UPPER, LOWER or DOUBLE from its current layer (1, 2 or 3). The
     * single warm/cool controller sends UPPER for every command.
     */
    public static final byte LIGHT_CTRL_MODE_WC_LOWER = 9;
    public static final byte LIGHT_CTRL_MODE_WC_DOUBLE = 10;

    /**
     * RGB灯控制模式
     */
    public static final byte LIGHT_CTRL_MODE_RGB = 11;

    /**
     * 冷光灯控制模式
     */
    public static final byte LIGHT_CTRL_MODE_C_ONLY = 14;

    /**
     * 开关灯
     */
    public static final byte LIGHT_CTRL_MODE_POWER_SWITCH = 13;
    /**
     * 灯带控制模式
     */
    public static final byte LIGHT_CTRL_MODE_BELT = 15;

    /**
     * Stays empty until init() runs. It is filled by init() and returned by reference from
     * getJniClass().
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    public CommLightModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(final String pack_name) {

    }

    @Override
    public int init() {
        // Native setup runs before the copy descriptors are collected.
        jniInitModule();

        // BaseLight is the declared parameter type of the native control calls. The controllers
        // pass in instances of the info classes listed below.
        mClassCopyInfos.add(JniUtil.getCopyInfo(BaseLight.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightRgb.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightC.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightWc.class));

        mClassCopyInfos.add(JniUtil.getCopyInfo(LightBeltInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightCOnlyInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightLayerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightRgbCInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightRgbInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightRgbWcInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LightWcOnlyInfo.class));
        // The result of jniInitModule is discarded, and 0 is returned.
        return 0;
    }

    @Override
    public void run() {

    }

    @Override
    public void release() {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the list itself, so later additions are visible to callers holding it.
        return mClassCopyInfos;
    }

    private static native int jniInitModule();

    /**
     * 设置分段模式
     */
    public static native int jniMcbSetFenduan(int handle, boolean mode_off, boolean mode_on);

    /**
     * 查询
     */
    public static native int jniMcbQueryImpl(int handle, int queryType);

    /**
     * 控制普通灯
     */
    public static native int jniMcbLightCtrl(int handle, byte lightType, String className, BaseLight params);

    /**
     * 分组控制灯
     */
    public static native int jniMcbLightGroupCtrl(int handle, byte groupId, byte lightType, String className, BaseLight params);

    /**
     * 全开全关灯
     */
    public static native int jniMcbLightGroupCtrlAll(int handle, byte lightType, String className, BaseLight params);

    /**
     * 遥控到自己的灯控制
     */
    public static native int jniMcbLightRmtCtrl(int handle, int frommac, byte groupId, byte lightType, String className, BaseLight params);

    /**
     * 控制易视灯
     */
    public static native int jniYsLightCtrl(int handle, byte lightType, String className, BaseLight params);

    /**
     * Tab entry that opens CommLightPictureFragment with this module's picture icon and label.
     */
    public static BaseTabFragment.TabItemData buildPictureTabItem() {
        return new BaseTabFragment.TabItemData(CommLightPictureFragment.class, R.drawable.cmlt_tab_picture, R.string.cmlt_tab_picture);
    }

    /**
     * Tab entry that opens CommLightSceneFragment with this module's scene icon and label.
     */
    public static BaseTabFragment.TabItemData buildSceneTabItem() {
        return new BaseTabFragment.TabItemData(CommLightSceneFragment.class, R.drawable.cmlt_tab_scene, R.string.cmlt_tab_scene);
    }

}
