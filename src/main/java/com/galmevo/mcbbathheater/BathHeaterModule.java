/*
 * Plugs the bath heater into the kit's module system. init runs the native module setup and
 * records copy descriptions for the two data classes the native side fills; getJniClass hands back
 * that same list, so it is empty until init has run. run then registers the branch handler and the
 * supported device type, which lets devices with these type codes be built as McbBathHeaterInfo.
 */
package com.galmevo.mcbbathheater;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbbathheater.data.ClibBathHeaterStat;
import com.galmevo.mcbbathheater.data.McbBathHeaterInfo;
import com.galmevo.mcbbathheater.dev.BathHeaterBranchSlave;
import com.galmevo.mcbbathheater.dev.BathHeaterDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class BathHeaterModule implements ModuleInterface{
    private static final String MODEL_NAME = "module_mcb_bath_heater";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public int init() {
        jniInitModule();

        // Each init call appends again, so calling init twice leaves duplicate entries in the
        // list.
        mClassCopyInfos.add(JniUtil.<McbBathHeaterInfo>getCopyInfo(McbBathHeaterInfo.class));
        mClassCopyInfos.add(JniUtil.<ClibBathHeaterStat>getCopyInfo(ClibBathHeaterStat.class));

        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // The key must equal the id BathHeaterSlave.branchId returns for bound devices.
        UiShareData.sApiFactory.addBranchType("branch.BathHeaterSlave", new BathHeaterBranchSlave());

        /* 注册浴霸设备类型 */
        BathHeaterDevType devType = new BathHeaterDevType(
                new int[]{BathHeaterDevType.SUBTYPE_BATH_HEATER, BathHeaterDevType.SUBTYPE_BLD_BATH_HEATER}, // subType
                new int[][] {
                        new int[]{BathHeaterDevType.EXTTYPE_BATH_HEATER}, // 普通智能浴霸 subType=0x1E(30)
                        new int[]{BathHeaterDevType.EXTTYPE_BLD_BATH_HEATER}, // BLD 浴霸 subType=0x9E(158)
                }
        );
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void procCompatible(String oldVersion) {

    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();
}
