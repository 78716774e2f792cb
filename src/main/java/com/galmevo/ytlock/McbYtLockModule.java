/*
 * Registers the lock module with the kit. init runs the native module setup, adds an event mapper
 * for the C library's lock control results, hooks the UI event thread when it exists, and records
 * the data classes the native layer copies into. run later registers the group branch type and a
 * lock device type with the data manager. getJniClass returns the list that init fills, so it is
 * empty until init has run.
 */
package com.galmevo.ytlock;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.ytlock.data.CLibYtLockState;
import com.galmevo.ytlock.data.YtLockInfo;
import com.galmevo.ytlock.dev.YtLockBranchSlave;
import com.galmevo.ytlock.dev.YtLockDevType;

import java.util.ArrayList;

/**
 * <p>描述:跨界-门锁模块
 */
public class McbYtLockModule implements ModuleInterface {
    private final static String NAME = "module_mcb_yt_lock";
    /**
     * Filled only in init; getJniClass returns this same list instance, not a copy.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        // 注册C库输出的状态类型
        ShareData.sClibEventPump.addEventMapper(new YtEventMapper(Clib.SAE_YT_LOCK_CTRL_OK, Clib.SAE_YT_LOCK_CTRL_NO_PASSWD));

        // 设置事件过滤器
        BaseClibEventProc uiEventProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // The hook is added only when a processor with that name is registered; either way init
        // goes on and returns 0.
        if (uiEventProc != null) {
            uiEventProc.addEventHook(new YtEventHook());
        }

        // 添加Jni对应实体类到拷贝
        mClassCopyInfos.add(JniUtil.getCopyInfo(YtLockInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibYtLockState.class));

        return 0;
    }

    @Override
    public void procCompatible(String oldVersion) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }


    @Override
    public void release() {

    }

    @Override
    public void run() {
        // 注册可创建的分组接口
        UiShareData.sApiFactory.addBranchType(YtLockBranchSlave.sBranchId, new YtLockBranchSlave());

        // 注册设备工厂
        YtLockDevType devType = new YtLockDevType(new int[]{30}, new int[][]{{38}});
        ShareData.sDataManager.addSupportDev(devType);

    }

    private static native int jniInitModule();
}
