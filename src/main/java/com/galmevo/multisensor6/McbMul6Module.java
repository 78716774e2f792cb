/*
 * Registers the six-in-one sensor module with the framework. init() starts the native side and
 * records copy info for the three data classes, which getJniClass() then hands out. run()
 * registers the branch device type, the supported device type and the linkage key generator.
 * release() removes that generator under the same key.
 */
package com.galmevo.multisensor6;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.multisensor6.data.McbMul6Info;
import com.galmevo.multisensor6.data.McbMul6IrStat;
import com.galmevo.multisensor6.data.McbMul6Stat;
import com.galmevo.multisensor6.dev.McbMul6BranchDev;
import com.galmevo.multisensor6.dev.McbMul6DevType;
import com.galmevo.multisensor6.lnkg.Lnkg6In1IrtKeyGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbMul6Module implements ModuleInterface {
    private static final String MODEL_NAME = "module_multi_sensor_6";
    
    /**
     * Filled by init() and returned as the same list by getJniClass(); each call to init() appends
     * three more entries.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        jniInitModule();

        // The three data classes registered here are the ones whose fields native code fills in
        // memberSequence() order.
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbMul6Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbMul6IrStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbMul6Stat.class));
        return 0;
    }

    @Override
    public void release() {
        // The key must equal the one used in registerLnkgKeyGenerator(), or the generator stays
        // registered after release.
        LnkgUiMediator.getInstance()
                .unregisterDataGenerator(29);
    }

    private native static int jniInitModule();

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    /**
     * No compatibility handling; the old version is ignored.
     */
    @Override
    public void procCompatible(String oldVersion) {
    }
    
    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 添加从设备类型类别
        UiShareData.sApiFactory.addBranchType("branch.McbMul6Slave",
                new McbMul6BranchDev());

        // The outer array and the nested array are passed to McbMul6DevType as given, one value
        // each.
        McbMul6DevType mb6Stringer = new McbMul6DevType(
                new int[] { 30 }
                , new int[][] { { 125 } } 

        );
        ShareData.sDataManager.addSupportDev(mb6Stringer);
        
        registerLnkgKeyGenerator();
    }

    /** 注册联动遥控按键数据生成器 */
    private void registerLnkgKeyGenerator() {
        LnkgUiMediator.getInstance()
                .registerDataGenerator(29, new Lnkg6In1IrtKeyGenerator());
    }
}
