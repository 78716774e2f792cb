/*
 * Registers the SOS module. init runs the native setup and records copy descriptors for SosInfo
 * and CLibSosState, which getJniClass returns. run registers SosBranchSlave under the literal id
 * branch.SosSlave and adds a supported SosDevType. procCompatible and release do nothing.
 */
package com.galmevo.sos;

import com.galmevo.base.api.UiShareData;
import com.galmevo.sos.data.CLibSosState;
import com.galmevo.sos.data.SosInfo;
import com.galmevo.sos.dev.SosBranchSlave;
import com.galmevo.sos.dev.SosDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class SosModule implements ModuleInterface {

    private static final String NAME = "module_sos_sensor";

    /**
     * Filled only by init, so it is empty beforehand and grows again on each further init call.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
		// The native return value is discarded, and init reports 0 regardless.
		jniInitModule();

		mClassCopyInfos.add(JniUtil.getCopyInfo(SosInfo.class));
		mClassCopyInfos.add(JniUtil.getCopyInfo(CLibSosState.class));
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
		UiShareData.sApiFactory.addBranchType("branch.SosSlave", new SosBranchSlave());
		// Both arrays are passed unchanged to SosDevType, which defines what they mean.
		SosDevType tp = new SosDevType(
				new int[] {30}, new int[][] {{57}});
		ShareData.sDataManager.addSupportDev(tp);
    }
    
    @Override
    public void procCompatible(String userName) {
        
    }
    
    @Override
    public void release() {
        
    }

    private static native int jniInitModule();
}
