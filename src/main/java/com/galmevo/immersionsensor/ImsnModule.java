/*
 * Plugin module entry for the immersion sensor. init starts the native side and records the Java
 * classes whose copy info is handed over through getJniClass. run registers the sensor's branch
 * and device type with the shared managers. getJniClass returns the same list that init fills, so
 * the list is empty until init has run.
 */
package com.galmevo.immersionsensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.immersionsensor.data.ImsnInfo;
import com.galmevo.immersionsensor.dev.McbImsnBranchDev;
import com.galmevo.immersionsensor.dev.McbImsnDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class ImsnModule implements ModuleInterface {
    private static final String NAME = "module_immersion_sensor";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    private static native int jniInitModule();

    @Override
    public int init() {
        // The result of jniInitModule is not checked, and init returns 0 in every case.
        jniInitModule();

        // Each call appends to the list, so calling init twice adds duplicate entries.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ImsnInfo.class));
        // 浸水传感器有温湿度值
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));

        return 0;
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 添加浸水传感子设备分支并设置图标
        UiShareData.sApiFactory.addBranchType(McbImsnBranchDev.sBranchId, new McbImsnBranchDev());

        // 将浸水传感的DevType添加到DataManager的支持设备中去
        McbImsnDevType imsnType = new McbImsnDevType(
                new int[]{30},
                new int[][]{
                        {51}
                }
        );
        // Registration happens in run rather than init, so the branch and the type are known to
        // the shared managers only after the module runs.
        ShareData.sDataManager.addSupportDev(imsnType);
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String oldVersion) {

    }
}
