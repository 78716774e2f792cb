/*
 * Both type arrays go to DevType unchanged. The S5, S10 and SDL types build the same McbGwS3Info
 * that each createDevInfo call here returns.
 */
package com.galmevo.mcbgw.dev;

import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * S3 网关的设备类型, 其信息按扩展类型生成 S3/S5/SDL/CB/S10 网关.
 */
public class McbGwS3DevType extends DevType {

    public McbGwS3DevType(int[] devTypes, int[][] subTypes) {
        super(devTypes, subTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new McbGwS3Info();
    }
}
