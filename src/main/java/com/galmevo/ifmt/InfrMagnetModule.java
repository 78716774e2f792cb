/*
 * Entry point of the infrared door-magnet module. init starts the native module and records copy
 * info for the two data classes, which getJniClass returns to the JNI layer. run registers the
 * branch device and a device type with the shared managers. release and procCompatible do nothing.
 */
package com.galmevo.ifmt;

import com.galmevo.base.api.UiShareData;
import com.galmevo.ifmt.data.ClibInfrMagnet;
import com.galmevo.ifmt.data.InfrMagnetInfo;
import com.galmevo.ifmt.dev.InfrMagnetBranchSlave;
import com.galmevo.ifmt.dev.InfrMagnetDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 红外门磁模块入口
 */
public class InfrMagnetModule implements ModuleInterface {
    private static final String NAME = "module_infr_magnet";

    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        // The native module is started before the class copy infos are collected.
        jniInitModule();

        // Copy info for the device data and for its nested sensor state, kept in this list for
        // getJniClass.
        mClassCopyInfos.add(JniUtil.getCopyInfo(InfrMagnetInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibInfrMagnet.class));
        return 0;
    }

    @Override
    public void release() {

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
    public void procCompatible(String urlAuthority) {

    }

    @Override
    public void run() {
        // 注册 branch, 与 InfrMagnetSlave.branchId() 一致
        UiShareData.sApiFactory.addBranchType("branch.InfrMagnetSlave", new InfrMagnetBranchSlave());
        // 注册设备类型
        InfrMagnetDevType devType = new InfrMagnetDevType(
                new int[]{InfrMagnetDevType.SUBTYPE_INFR_MAGNET},
                new int[][]{{InfrMagnetDevType.EXTTYPE_INFR_MAGNET}});
        // The type covers a single sub type and ext type, 30 and 109 as defined in
        // InfrMagnetDevType.
        ShareData.sDataManager.addSupportDev(devType);
    }

    private static native int jniInitModule();
}
