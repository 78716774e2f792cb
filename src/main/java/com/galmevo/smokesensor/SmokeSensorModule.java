/*
 * Registers the smoke sensor module with the framework. init runs the native module setup and
 * records copy descriptors for SmokeSensorInfo and CLibHmSensor, which getJniClass returns as the
 * same list. run then registers the branch object and a supported device type. procCompatible and
 * release do nothing.
 */
package com.galmevo.smokesensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.hmsensor.data.CLibHmSensor;
import com.galmevo.smokesensor.data.SmokeSensorInfo;
import com.galmevo.smokesensor.dev.SmokeSensorBranchSlave;
import com.galmevo.smokesensor.dev.SmokeSensorDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class SmokeSensorModule implements ModuleInterface {

    private static final String NAME = "module_smoke_sensor";

    /**
     * Starts empty and is filled only by init, so getJniClass returns nothing before init; each
     * further init call appends both descriptors again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
		// The native result is ignored, and init returns 0 whatever it reports.
		jniInitModule();

		mClassCopyInfos.add(JniUtil.getCopyInfo(SmokeSensorInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(CLibHmSensor.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }
    
    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void run() {
		UiShareData.sApiFactory.addBranchType(SmokeSensorBranchSlave.sBranchId, new SmokeSensorBranchSlave());
		// Both arrays are handed to SmokeSensorDevType unchanged, and their meaning is defined by
		// that type.
		SmokeSensorDevType gSmokeSensorTp = new SmokeSensorDevType(
				new int[] {30}, new int[][] {{56}});
		ShareData.sDataManager.addSupportDev(gSmokeSensorTp);
    }
    
    @Override
    public void procCompatible(String userName) {
        
    }
    
    @Override
    public void release() {
        
    }

    private static native int jniInitModule();
}
