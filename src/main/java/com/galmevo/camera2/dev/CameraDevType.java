/*
 * Describes the camera device type: DevType gets the type tables, and createDevInfo gives every
 * device of it a new CameraInfo.
 */
package com.galmevo.camera2.dev;

import com.galmevo.camera2.data.CameraInfo;
import com.galmevo.wukit.data.DevInfoInterface;
import com.galmevo.wukit.dev.DevType;

/**
 * 摄像头设备型号: 所有子类型都使用CameraInfo
 */
public class CameraDevType extends DevType {

    public CameraDevType(int[] subTypes, int[][] extTypes) {
        super(subTypes, extTypes);
    }

    @Override
    public DevInfoInterface createDevInfo() {
        return new CameraInfo();
    }
}
