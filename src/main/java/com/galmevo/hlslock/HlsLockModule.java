/*
 * Sets up the smart-lock module: init runs the native initializer and then records copy info for
 * the five lock data classes, which getJniClass hands back, while run registers the lock branch
 * handler and the supported device type with shared registries. Calling getJniClass before init
 * yields an empty list.
 */
package com.galmevo.hlslock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.hlslock.data.ClibHlsLockHistory;
import com.galmevo.hlslock.data.ClibHlsLockKey;
import com.galmevo.hlslock.data.ClibHlsLockStat;
import com.galmevo.hlslock.data.ClibHlsLockUser;
import com.galmevo.hlslock.data.HlsLockInfo;
import com.galmevo.hlslock.dev.HlsLockBranchDev;
import com.galmevo.hlslock.dev.HlsLockDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class HlsLockModule implements ModuleInterface {

    private static final String NAME = "module_hls_lock";
    /**
     * Filled only by init; each init call appends another five entries, so calling init twice
     * leaves duplicates.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();


    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // 本地方法初始化
        jniInitModule();

        // 注册Jni数据
        mClassCopyInfos.add(JniUtil.getCopyInfo(HlsLockInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHlsLockStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHlsLockUser.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHlsLockKey.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHlsLockHistory.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }


    @Override
    public void run() {
        // 添加支持的分支
        UiShareData.sApiFactory.addBranchType("branch.HlsLockSlave", new HlsLockBranchDev());

        // 添加支持的分类
        HlsLockDevType type = new HlsLockDevType(new int[]{30},
                new int[][]{{190}});
        // The type is built from one single-element array and one nested array whose values are
        // passed as given, then handed to the shared data manager's list of supported devices.
        ShareData.sDataManager.addSupportDev(type);
    }


    @Override
    public void procCompatible(String compatBrand) {

    }

    @Override
    public void release() {

    }

    // 本地函数
    private static native int jniInitModule();

}
