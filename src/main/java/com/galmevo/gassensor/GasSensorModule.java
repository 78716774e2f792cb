/*
 * Registers the gas sensor module with the framework. init runs native setup and collects the
 * classes that JNI fills, which getJniClass returns. run registers the group type and the
 * supported device type with the shared managers. release and procCompatible do nothing.
 */
package com.galmevo.gassensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.gassensor.data.GasSensorInfo;
import com.galmevo.gassensor.dev.GasSensorBranchSlave;
import com.galmevo.gassensor.dev.GasSensorDevType;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class GasSensorModule implements ModuleInterface {
    private static final String NAME = "module_gas_sensor";

    /**
     * The same list instance is returned by getJniClass, and each init call appends to it.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public int init() {
        jniInitModule();

        // 添加需要赋值的类
        mClassCopyInfos.add(JniUtil.getCopyInfo(GasSensorInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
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
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String compatInfo) {
        
    }

    @Override
    public void run() {
        // 添加分组类
        UiShareData.sApiFactory.addBranchType(GasSensorBranchSlave.sBranchId, new GasSensorBranchSlave());
        
        // 定义支持设备
        GasSensorDevType devType = new GasSensorDevType(new int[] { 30 }, new int[][] {{ 50 }});

        // 注册转换设备类型
        ShareData.sDataManager.addSupportDev(devType);
    }

    private static native int jniInitModule();
}
