/*
 * Registers the luminance sensor module with the framework. init runs the native setup and records
 * JNI copy descriptions for the two sensor data classes, which getJniClass then hands back. run
 * registers the branch handler for this slave and one supported device type with the shared
 * factories. The list starts empty, so init has to run before getJniClass.
 */
package com.galmevo.luminsensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.luminsensor.data.ClibLuminSensor;
import com.galmevo.luminsensor.data.LuminSensorInfo;
import com.galmevo.luminsensor.dev.LuminSensorBranchSlave;
import com.galmevo.luminsensor.dev.LuminSensorDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class LuminSensorModule implements ModuleInterface {
    private static final String MODEL_NAME = "module_mcb_lumin_sensor";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public int init() {
        jniInitModule();
        // The order of these adds fixes the order of the returned list, and each call to init
        // appends both entries again.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLuminSensor.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LuminSensorInfo.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 添加分支
        UiShareData.sApiFactory.addBranchType("branch.LuminSensorSlave", new LuminSensorBranchSlave());
        // 添加支持的设备
        LuminSensorDevType luminSensorDevType = new LuminSensorDevType(
                new int[] { 30 },
                new int[][] { { 100 } });
        // This must follow the addBranchType call above only in the sense that both are needed
        // before devices of this type can be shown and routed.
        ShareData.sDataManager.addSupportDev(luminSensorDevType);
    }

    @Override
    public void release() {

    }
    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public void procCompatible(String tagVer) {
    }
    private static native int jniInitModule();
}
