/*
 * Device type that passes its sub-type and extension-type tables to DevType and gives each new
 * device an AcoustoopticAlarmInfo as its info object.
 */
package com.galmevo.acoustoopticalarm.dev;

import com.galmevo.acoustoopticalarm.data.AcoustoopticAlarmInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 声光报警器设备类型 (30 / 74)
 */
public class AcoustoopticAlarmDevType extends DevType {

    public AcoustoopticAlarmDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new AcoustoopticAlarmInfo();
    }
}
