/*
 * Registers the body sensor module with the framework. init runs the native module setup and
 * records copy descriptors for the two data classes. getJniClass hands that list to the caller.
 * run registers the slave branch under "branch.BodySensorSlave" and a device type that covers the
 * supported subtype and extended-type codes. The list is only filled by init, so it is empty if
 * read before init runs, and each init call appends the two entries again.
 */
package com.galmevo.mcbbodysensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.mcbbodysensor.data.ClibBodySensor;
import com.galmevo.mcbbodysensor.dev.BodySensorBranch;
import com.galmevo.mcbbodysensor.dev.BodySensorDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 人体传感器模块入口
 */

public class BodySensorModule implements ModuleInterface {
    private static final String NAME = "module_body_sensor";

    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        // Native setup runs first; the two copy descriptors are added only after it returns.
        jniInitModule();

        // One descriptor per class that crosses JNI; getJniClass returns these in this order.
        mClassCopyInfos.add(JniUtil.getCopyInfo(BodySensorInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBodySensor.class));
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Returns the field itself rather than a copy, so callers see later additions and their
        // changes affect this module.
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String oldVersion) {

    }

    @Override
    public void run() {
        // 注册 branch
        UiShareData.sApiFactory.addBranchType(
                "branch.BodySensorSlave", new BodySensorBranch());
        // 注册设备类型，注意：这些类型一定要与上面的类对应
        BodySensorDevType bodySensorDev = new BodySensorDevType(
                new int[]{
                        BodySensorDevType.SUBTYPE_HUMAN_SENSOR,
                        BodySensorDevType.SUBTYPE_ZHW_SENSOR
                },
                new int[][]{
                        new int[]{
                                BodySensorDevType.EXTTYPE_HUMAN_SENSOR,
                                BodySensorDevType.EXTTYPE_HUMAN_SENSOR_S6
                        },
                        new int[] {
                                BodySensorDevType.EXTTYPE_SENSOR_ZHW
                        }
                }
        );
        // The extended-type rows line up by index with the subtypes: row 0 (HUMAN_SENSOR,
        // HUMAN_SENSOR_S6) belongs to SUBTYPE_HUMAN_SENSOR, and row 1 (SENSOR_ZHW) belongs to
        // SUBTYPE_ZHW_SENSOR.
        ShareData.sDataManager.addSupportDev(bodySensorDev);
    }

    private static native int jniInitModule();
}
