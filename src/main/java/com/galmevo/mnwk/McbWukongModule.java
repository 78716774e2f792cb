/*
 * Registers this device module with the host kit and supplies its native data classes. init runs
 * the native module setup first, then records JNI copy descriptors for six data classes, then
 * attaches adjust-event handling to a named event processing thread and to the event pump.
 * getJniClass returns the list that init filled, so it is empty until init has run. run registers
 * a branch type and a supported device type. release and procCompatible do nothing.
 */
package com.galmevo.mnwk;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mnwk.data.ClibMcbWkAdjust;
import com.galmevo.mnwk.data.ClibMcbWkNormalStat;
import com.galmevo.mnwk.data.ClibMcbWkTimer;
import com.galmevo.mnwk.data.ClibMcbWkTimerInfo;
import com.galmevo.mnwk.data.ClibMcbWkWorkStat;
import com.galmevo.mnwk.data.McbWukongInfo;
import com.galmevo.mnwk.dev.McbWukongBranch;
import com.galmevo.mnwk.dev.McbWukongDevType;
import com.galmevo.mnwk.event.McbWkAdjustEventHook;
import com.galmevo.mnwk.event.McbWkAdjustEventMapper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;

/**
 * 微空气模块.
 */
public class McbWukongModule implements ModuleInterface {

    private static   final String NAME = "module_miniwukong";

    // 事件名称
    private static final String EVENT_NAME_ADJUST = "mcb.wk.adjsut.map";
    private static final String EVENT_NAME_ADJUST_HOOK = "mcb.wk.adjsut.hook";

    /**
     * Only init appends to this list, and getJniClass returns the same instance, so each extra
     * call to init adds the six entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        // Native setup runs before any copy descriptor or event hook is registered.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(McbWukongInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkWorkStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkNormalStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkAdjust.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbWkTimerInfo.class));

        initEvent();

        return 0;
    }

    private void initEvent() {
        BaseClibEventProc proc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // When no proc has that name, both the hook and the mapper are skipped, yet init still
        // returns 0.
        if (proc == null) {
            Log.CodeMatch.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
            return;
        }

        // 注册校准事件 Hook
        proc.addEventHook(new McbWkAdjustEventHook(EVENT_NAME_ADJUST_HOOK));

        // 注册校准事件映射
        ShareData.sClibEventPump.addEventMapper(new McbWkAdjustEventMapper(EVENT_NAME_ADJUST));
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String appVersion) {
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
    public void run() {
        UiShareData.sApiFactory.addBranchType(
                "branch.mcbwukong", new McbWukongBranch());

        // 支持的设备类型
        final int[] inserttype = {
                30,
        };

        // 支持的扩展类型
        final int[][] batterytype = {
                { 65, 97 },
        };

        // The device type is built from one device type value, 30, and one row of extension types,
        // 65 and 97. McbWukongInfo's generator uses these same two values to choose the slave
        // class.
        McbWukongDevType devType = new McbWukongDevType(inserttype, batterytype);
        ShareData.sDataManager.addSupportDev(devType);
    }


    private static native int jniInitModule();
}
