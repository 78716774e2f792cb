/*
 * Defines the subtype and extended-type codes for body sensors and makes each matching device get
 * a BodySensorInfo. BodySensorModule registers these codes, and BodySensorInfo's generator
 * compares a device digest against them to pick the slave class.
 */
package com.galmevo.mcbbodysensor.dev;

import com.galmevo.mcbbodysensor.data.BodySensorInfo;
import com.galmevo.wukit.dev.DevType;

/**
 * 人体传感器设备类型定义
 */
public class BodySensorDevType extends DevType {

    /** 人体传感器子类型 */
    public static final int SUBTYPE_HUMAN_SENSOR = 30;
    /** 人体传感器拓展类型 */
    public static final int EXTTYPE_HUMAN_SENSOR = 40;
    /** OEM */
    public static final int EXTTYPE_HUMAN_SENSOR_S6 = 108;
    public static final int SUBTYPE_ZHW_SENSOR = 158;  //OEM设备
    public static final int EXTTYPE_SENSOR_ZHW = 4;

    public BodySensorDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public BodySensorInfo createDevInfo() {
        return new BodySensorInfo();
    }

}
