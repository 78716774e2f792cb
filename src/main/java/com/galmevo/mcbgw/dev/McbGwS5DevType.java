/*
 * S5 gateway device type: both type arrays go to DevType unchanged, and each createDevInfo call
 * returns a new McbGwS3Info.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * S5 网关的设备类型, 信息同 S3 网关.
 */
public class McbGwS5DevType extends DevType {

    public McbGwS5DevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS3Info();
    }
}
