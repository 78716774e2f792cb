/*
 * SDL gateway device type: both type arrays go to DevType unchanged, and each createDevInfo call
 * returns a new McbGwS3Info, as the S3 type does.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * SDL 网关的设备类型, 信息同 S3 网关 (扩展类型 240 生成 McbGwSdlDev).
 */
public class McbGwSdlDevType extends DevType {

    public McbGwSdlDevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS3Info();
    }
}
