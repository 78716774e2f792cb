/*
 * Device type for the infrared door magnet: the constructor passes the sub and ext type lists to
 * the base type, and createDevInfo returns a new InfrMagnetInfo on every call. The constants 30
 * and 109 are the values InfrMagnetModule registers.
 */
package com.galmevo.ifmt.dev;

import com.galmevo.ifmt.data.InfrMagnetInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 红外门磁设备类型
 */
public class InfrMagnetDevType extends DevType {
    /** 子类型 */
    public static final int SUBTYPE_INFR_MAGNET = 30;
    /** 拓展类型 */
    public static final int EXTTYPE_INFR_MAGNET = 109;

    public InfrMagnetDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new InfrMagnetInfo();
    }
}
