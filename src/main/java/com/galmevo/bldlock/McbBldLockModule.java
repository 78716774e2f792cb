/*
 * Registers the door lock module with the framework. init runs the native module setup and records
 * copy info for the lock info, status and key classes. getJniClass returns that list, which stays
 * empty until init has run. run registers the lock branch and a device type for subtype 30 and ext
 * type 45 in the shared registries. release and procCompatible do nothing.
 */
package com.galmevo.bldlock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.bldlock.data.ClibBldLockKey;
import com.galmevo.bldlock.data.ClibBldLockStat;
import com.galmevo.bldlock.data.McbBldLockInfo;
import com.galmevo.bldlock.dev.McbBldLockBranch;
import com.galmevo.bldlock.dev.McbBldLockDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 *
 *  门锁模块
 */
public class McbBldLockModule implements ModuleInterface {

    private static final String NAME = "module_bldlock";
    /**
     * Filled by init and returned by reference from getJniClass, so callers see the same list.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // The native result is ignored, so init reports 0 whatever jniInitModule returns.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbBldLockInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldLockStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBldLockKey.class));
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 添加设备分支
        UiShareData.sApiFactory.addBranchType(McbBldLockBranch.MCB_BLD_LOCK, new McbBldLockBranch());
        // 添加对应子类
        McbBldLockDevType bldLockType = new McbBldLockDevType(
                new int[]{McbBldLockDevType.SUBTYPE_BLD_LOCK},
                new int[][]{{McbBldLockDevType.EXTTYPE_BLD_LOCK}});
        // The type pairs each subtype with one row of ext types, here 30 with {45}. Its
        // createDevInfo builds a McbBldLockInfo for the data manager it is handed to.
        ShareData.sDataManager.addSupportDev(bldLockType);
    }

    /**
     * 兼容包处理
     */
    @Override
    public void procCompatible(String appName) {
    }

    private static native int jniInitModule();
}
