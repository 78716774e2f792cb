/*
 * Registers the three-in-one sensor module with the host framework. init() sets up the native
 * module handle and collects copy descriptors for the two data classes, and getJniClass() hands
 * that list back, so it stays empty until init() has run. run() registers the branch (group)
 * device and the supported device type 30 with subtype 115. procCompatible and release do nothing.
 */
package com.galmevo.multisensor3;

import com.galmevo.base.api.UiShareData;
import com.galmevo.multisensor3.data.Clib3In1Sensor;
import com.galmevo.multisensor3.data.Mcb3In1SensorInfo;
import com.galmevo.multisensor3.dev.Mcb3In1BranchDev;
import com.galmevo.multisensor3.dev.Mcb3In1SensorDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * desc   : 3合1传感器模块
 */
public class MultiSensor3Module implements ModuleInterface {

    private final static String MODEL_NAME = "module_multi_sensor_3";

    /** 需要转换数据的类 */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public int init() {
        // 初始化模块句柄
        jniInitModule();
        // 生成jniClass
        mClassCopyInfos.add(JniUtil.getCopyInfo(Clib3In1Sensor.class));
        // init appends without clearing first, so each call to init adds both descriptors to the
        // list again.
        mClassCopyInfos.add(JniUtil.getCopyInfo(Mcb3In1SensorInfo.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String targetVer) {

    }

    @Override
    public void run() {
        // 添加分组设备
        UiShareData.sApiFactory.addBranchType(Mcb3In1BranchDev.sBranchId, new Mcb3In1BranchDev());
        // 添加具体设备的单体（设备类型 30，子类型 115）
        Mcb3In1SensorDevType mul3In1Type = new Mcb3In1SensorDevType(new int[]{30}, new int[][]{{115}});
        // The group device is registered before the single-device type it belongs to.
        ShareData.sDataManager.addSupportDev(mul3In1Type);
    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();
}
