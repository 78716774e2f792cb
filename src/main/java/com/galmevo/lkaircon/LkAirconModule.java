/*
 * Plugs the device type into the module framework. init calls a native initializer and records
 * copy descriptors for four data classes, and getJniClass hands that list out. run registers the
 * branch handler under its key and adds the supported device type to the shared data manager.
 */
package com.galmevo.lkaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.lkaircon.data.ClibLkAirconStat;
import com.galmevo.lkaircon.data.ClibLkAirconTimer;
import com.galmevo.lkaircon.data.LkAirconInfo;
import com.galmevo.lkaircon.data.LkAirconTimerInfo;
import com.galmevo.lkaircon.dev.LkAirconBranchDev;
import com.galmevo.lkaircon.dev.LkAirconDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class LkAirconModule implements ModuleInterface {
    private static final String NAME = "module_lk_aircon";
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        // Each of these four classes declares a memberSequence that gives the field order used for
        // copying.
        mClassCopyInfos.add(JniUtil.getCopyInfo(LkAirconTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLkAirconTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLkAirconStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(LkAirconInfo.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String verName) {

    }

    @Override
    public void run() {
        // 注册设备分支
        UiShareData.sApiFactory.addBranchType("branch.LkAirconDev", new LkAirconBranchDev());

        // 注册设备
        LkAirconDevType devType = new LkAirconDevType(new int[]{96}, new int[][]{{9}});
        // The device type is built from the arrays {96} and {{9}}, which are passed through
        // unchanged; adding it makes devices of that type known to the shared data manager.
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();
}
