/*
 * Plugs CO sensor support into the framework's module system. init runs the native module setup
 * and records copy info for CoSensorInfo and CLibHmSensor, which getJniClass hands back. run
 * registers both branch slaves under their branch ids and adds a device type to the data manager's
 * supported devices. release and procCompatible do nothing.
 */
package com.galmevo.cosensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.cosensor.data.CoSensorInfo;
import com.galmevo.cosensor.dev.CoSensorBranchSlave;
import com.galmevo.cosensor.dev.CoSensorDevType;
import com.galmevo.cosensor.dev.CoWuanSensorBranchSlave;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class CoSensorModule implements ModuleInterface {
    private static final String NAME = "module_co_sensor";
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    public CoSensorModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(CoSensorInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
        // Returns 0 whatever jniInitModule returned.
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String jsonParam) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(CoSensorBranchSlave.sBranchId, new CoSensorBranchSlave());
        UiShareData.sApiFactory.addBranchType(CoWuanSensorBranchSlave.sBranchId, new CoWuanSensorBranchSlave());

        // The inner pair 54 and 120 are the same exttype values that CoSensorInfo's generator
        // switches on.
        CoSensorDevType devType = new CoSensorDevType(
                new int[]{30},
                new int[][]{
                        {54, 120},
                });
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    /**
     * Implemented in native code.
     */
    private static native int jniInitModule();
}
