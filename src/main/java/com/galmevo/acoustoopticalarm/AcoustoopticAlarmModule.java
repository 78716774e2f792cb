/*
 * Registers the acoustooptic alarm module with the host framework. init starts the native side,
 * then records copy info for the four data classes the JNI layer exchanges. getJniClass returns
 * that list, which is filled only by init. run registers a branch slave type with the UI API
 * factory and a supported device type with the shared data manager.
 */
package com.galmevo.acoustoopticalarm;

import com.galmevo.acoustoopticalarm.data.AcoustoopticAlarmInfo;
import com.galmevo.acoustoopticalarm.data.CLibAtpLightStat;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmCfg;
import com.galmevo.acoustoopticalarm.data.ClibAtpAlarmStat;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmBranchSlave;
import com.galmevo.acoustoopticalarm.dev.AcoustoopticAlarmDevType;
import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 声光报警器模块入口
 */
public class AcoustoopticAlarmModule implements ModuleInterface {

    private static final String MODULE_NAME = "module_mcb_acoustoopic_alarm";
    private static native int jniInitModule();
    /**
     * Filled only by init; each call to init appends another four entries and clears nothing.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public int init() {
        // The native result is ignored, so init reports 0 whatever this call returns.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAtpAlarmStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibAtpLightStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAtpAlarmCfg.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(AcoustoopticAlarmInfo.class));
        return 0;
    }

    @Override
    public void release() {

    }

    @Override
    public void procCompatible(String workPath) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // The key string pairs this branch type with the slave instance that handles it.
        UiShareData.sApiFactory.addBranchType(
                "branch.AcoustoopticAlarmSlave",
                new AcoustoopticAlarmBranchSlave());
        AcoustoopticAlarmDevType type = new AcoustoopticAlarmDevType(new int[]{30}, new int[][]{{74}});
        ShareData.sDataManager.addSupportDev(type);
    }
}
