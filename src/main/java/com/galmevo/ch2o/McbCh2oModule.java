/*
 * Plugs a device module into the framework. init runs the native module setup and records copy
 * info for four data classes, and getJniClass hands that list out. run registers a branch device
 * under a string key and adds a supported device type. procCompatible and release do nothing.
 */
package com.galmevo.ch2o;

import com.galmevo.base.api.UiShareData;
import com.galmevo.ch2o.data.ClibCh2oHisItem;
import com.galmevo.ch2o.data.ClibCh2oInfo;
import com.galmevo.ch2o.data.ClibCh2oStat;
import com.galmevo.ch2o.data.McbCh2oInfo;
import com.galmevo.ch2o.dev.McbCh2oBranchDev;
import com.galmevo.ch2o.dev.McbCh2oDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbCh2oModule implements ModuleInterface {

    private static final String NAME = "module_ch2o";

    /**
     * Filled by init, so getJniClass returns it empty before init, and each init call appends the
     * four entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCh2oHisItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCh2oInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCh2oStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbCh2oInfo.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.mcbch2odev",
                new McbCh2oBranchDev());
        // 支持的设备类型及对应的子类型
        int[] types = {30};
        // Each row of publics lists the subtypes for the type at the same index in types, so row 0
        // belongs to type 30.
        int[][] publics = {
                {55},
        };
        McbCh2oDevType devType = new McbCh2oDevType(types, publics);
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void procCompatible(String savedVersion) {

    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void release() {
    }

    private static native int jniInitModule();
}
