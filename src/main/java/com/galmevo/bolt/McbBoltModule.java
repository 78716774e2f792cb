/*
 * Registers the bolt module with the framework. init runs the native module setup, then records
 * copy descriptors for four data classes so native code can fill them. getJniClass returns the
 * list built by init, so the list is empty until init has run. run registers the branch host under
 * its id and adds a supported device type made of one main type with one sub type, while
 * procCompatible and release do nothing.
 */
package com.galmevo.bolt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.bolt.data.ClibBoltController;
import com.galmevo.bolt.data.ClibBoltStat;
import com.galmevo.bolt.data.ClibBoltWiFi;
import com.galmevo.bolt.data.McbBoltInfo;
import com.galmevo.bolt.dev.McbBoltBranchSlave;
import com.galmevo.bolt.dev.McbBoltDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * bolt主机模块管理类
 */
public class McbBoltModule implements ModuleInterface {

    /**
     * Only init adds to this list, and each call to init appends the same four descriptors again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    private static final String MODULE_NAME = "module_mcb_bolt";

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public int init() {
        // Native setup comes first, and the copy descriptors are registered after it returns.
        jniInitModule();

        // 注册需要在jni中拷贝数据的类
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBoltStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBoltWiFi.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBoltController.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbBoltInfo.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 注册分支设备主机
        UiShareData.sApiFactory.addBranchType(McbBoltBranchSlave.sBranchId, new McbBoltBranchSlave());

        // 注册分支子设备
        int mainType1 = 30;
        int[] subType1 = {35};
        // The two-dimensional array wraps the single sub-type list so that it sits beside the
        // single main type passed in the first array.
        McbBoltDevType type = new McbBoltDevType(new int[]{mainType1}, new int[][]{subType1});
        ShareData.sDataManager.addSupportDev(type);
    }

    @Override
    public void procCompatible(String version) {

    }

    @Override
    public void release() {

    }

    /**
     * Implemented in native code; init ignores this int result and always returns 0.
     */
    private static native int jniInitModule();

}
