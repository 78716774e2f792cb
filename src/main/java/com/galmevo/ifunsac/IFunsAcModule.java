/*
 * Registers the iFuns AC device module with the host framework. init first calls the native
 * jniInitModule, then builds copy descriptors for the five data classes that the native layer
 * fills in. getJniClass hands that same list to the framework, and run later adds the branch
 * handler and a supported device type to the shared registries. procCompatible and release do
 * nothing.
 */
package com.galmevo.ifunsac;

import com.galmevo.base.api.UiShareData;
import com.galmevo.ifunsac.data.ClibApItem;
import com.galmevo.ifunsac.data.ClibApTemplateInfo;
import com.galmevo.ifunsac.data.ClibApTemplateItem;
import com.galmevo.ifunsac.data.ClibRouterStat;
import com.galmevo.ifunsac.data.IFunsAcInfo;
import com.galmevo.ifunsac.dev.IFunsAcBranchDev;
import com.galmevo.ifunsac.dev.IFunsAcDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class IFunsAcModule implements ModuleInterface {
    private static final String NAME = "module_ifuns_ac";
    /**
     * Filled by init and returned as-is by getJniClass, so init has to run before the framework
     * asks for the JNI classes.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // The native setup runs before the descriptors are built. Its return value is ignored, and
        // init always returns 0.
        jniInitModule();
        // 添加jni复制的bean
        mClassCopyInfos.add(JniUtil.getCopyInfo(IFunsAcInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibRouterStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApTemplateItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApTemplateInfo.class));
        return 0;
    }

    @Override
    public void procCompatible(String oldVersion) {
        // Nothing to do
    }

    @Override
    public void run() {
        // The key "branch.IFunsAcDev" is the string under which the framework looks up this branch
        // handler.
        UiShareData.sApiFactory.addBranchType("branch.IFunsAcDev", new IFunsAcBranchDev());
        IFunsAcDevType type = new IFunsAcDevType(new int[]{0x96}, new int[][]{{1}});
        ShareData.sDataManager.addSupportDev(type);
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void release() {
        // Nothing to do
    }

    private static native int jniInitModule();
}
