/*
 * Plugs Ymt air conditioner support into the host framework through the ModuleInterface lifecycle.
 * init starts the native side of the module, then records copy info for the four data classes that
 * cross the JNI boundary, which getJniClass hands back afterwards. run registers one branch device
 * prototype per key with the shared API factory, then adds the supported device list to the shared
 * data manager. procCompatible and release do nothing.
 */
package com.galmevo.ymtaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.ymtaircon.data.ClibYmtAirconStat;
import com.galmevo.ymtaircon.data.ClibYmtAirconTimer;
import com.galmevo.ymtaircon.data.YmtAirconInfo;
import com.galmevo.ymtaircon.data.YmtAirconTimerInfo;
import com.galmevo.ymtaircon.dev.YmtAirconCenterAirBranchDev;
import com.galmevo.ymtaircon.dev.YmtAirconDevType;
import com.galmevo.ymtaircon.dev.YmtAirconFloorBranchDev;
import com.galmevo.ymtaircon.dev.YmtAirconFreshAirBranchDev;
import com.galmevo.ymtaircon.dev.YmtAirconMultiBranchDev;

import java.util.ArrayList;

public class YmtAirconModule implements ModuleInterface {

    /**
     * Filled by init and returned as is by getJniClass, so getJniClass yields an empty list until
     * init has run.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    // 模块名称
    private static final String NAME = "module_ymt_aircon";

    @Override
    public int init() {
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(YmtAirconInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYmtAirconStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibYmtAirconTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(YmtAirconTimerInfo.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 添加设备类型实例
        UiShareData.sApiFactory.addBranchType("branch.YmtAirconCenterAirDev",
                new YmtAirconCenterAirBranchDev());
        UiShareData.sApiFactory.addBranchType("branch.YmtAirconFloorDev",
                new YmtAirconFloorBranchDev());
        UiShareData.sApiFactory.addBranchType("branch.YmtAirconFreshAirDev",
                new YmtAirconFreshAirBranchDev());
        UiShareData.sApiFactory.addBranchType("branch.YmtAirconMultiDev",
                new YmtAirconMultiBranchDev());

        // Add support device list to ShareData
        {
            // The single outer value is paired with the inner row {1, 2, 3, 4}, the same ext type
            // values that the device generator in YmtAirconInfo switches on.
            YmtAirconDevType supportDevList =
                    new YmtAirconDevType(
                            new int[] { 102 },
                            new int[][] {{1, 2, 3, 4}});

            ShareData.sDataManager.addSupportDev(supportDevList);
        }
    }

    private static native int jniInitModule();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String oldVersion) {}

    @Override
    public void release() {}
}
