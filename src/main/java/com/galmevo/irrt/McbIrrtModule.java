/*
 * Hooks irrt device support into the host module framework through ModuleInterface. init starts
 * the native module and gathers copy descriptors for the three irrt data classes, which
 * getJniClass returns. run registers the branch, a supported device type and a linkage key
 * generator, and release removes that generator under the same id 20.
 */
package com.galmevo.irrt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.irrt.data.ClibIrrtNormalState;
import com.galmevo.irrt.data.ClibIrrtWorkState;
import com.galmevo.irrt.data.McbIrrtInfo;
import com.galmevo.irrt.dev.McbIrrtBranch;
import com.galmevo.irrt.dev.McbIrrtDevType;
import com.galmevo.irrt.lnkg.LnkgIrtKeyGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbIrrtModule implements ModuleInterface {
    private static final String NAME = "module_irrt";

    /**
     * Filled only by init. Each init call appends three more entries, so repeated calls leave
     * duplicates in the list that getJniClass returns.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        // The native result is ignored, and init always reports 0.
        jniInitModule();
        // 初始化内核结构体
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbIrrtInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibIrrtWorkState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibIrrtNormalState.class));
        return 0;
    }

    @Override
    public void release() {
        LnkgUiMediator mediator = LnkgUiMediator.getInstance();
        // This id must match the one in registerLnkgKeyGenerator, or the generator added by run
        // stays registered.
        mediator.unregisterDataGenerator(20);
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
    public void procCompatible(String lastVersion) {

    }

    @Override
    public void run() {
        // The key equals McbIrrtSlave.BRANCH_ID, which bound slaves return from branchId.
        UiShareData.sApiFactory.addBranchType("mcb.irrt", new McbIrrtBranch());
        // 添加应用分类
        McbIrrtDevType devType = new McbIrrtDevType(
                new int[]{30},
                new int[][]{{119}});
        ShareData.sDataManager.addSupportDev(devType);
        // 注册联动生成器
        registerLnkgKeyGenerator();
    }

    /**
     * 注册联动关键词生成器
     */
    private void registerLnkgKeyGenerator() {
        LnkgUiMediator mediator = LnkgUiMediator.getInstance();
        mediator.registerDataGenerator(20, new LnkgIrtKeyGenerator());
    }

    private static native int jniInitModule();
}
