/*
 * Plugs the device family into the framework in two phases. init starts the native side, then
 * collects the JNI copy info of eight data classes, which getJniClass hands out. run registers
 * four branch types with the UI api factory, two keyed by their sBranchId fields and two by
 * literal strings. It also registers three device types with the data manager. getJniClass returns
 * whatever init has gathered, so it is an empty list before init runs.
 */
package com.galmevo.wuneng;

import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wuneng.data.ClibWuneng;
import com.galmevo.wuneng.data.ClibWunengAlarmLimit;
import com.galmevo.wuneng.data.ClibWunengHisRecdInfo;
import com.galmevo.wuneng.data.ClibWunengHisRecdItem;
import com.galmevo.wuneng.data.ClibWunengTimerInfo;
import com.galmevo.wuneng.data.WunengF1PdxInfo;
import com.galmevo.wuneng.data.WunengInfo;
import com.galmevo.wuneng.data.WunengS8Info;
import com.galmevo.wuneng.dev.Wuneng86BranchDev;
import com.galmevo.wuneng.dev.WunengBranchDev;
import com.galmevo.wuneng.dev.WunengDevType;
import com.galmevo.wuneng.dev.WunengF1PdxBranchDev;
import com.galmevo.wuneng.dev.WunengF1PdxDevType;
import com.galmevo.wuneng.dev.WunengS8BranchDev;
import com.galmevo.wuneng.dev.WunengS8DevType;

import java.util.ArrayList;

/**
 * 悟能(Wi-Fi插座)模块: registers its data classes, branches and device types. The 86-box and F1
 * groups take any Wn86BoxDev / WnF1PdxDev, so they also hold the gateway models of those.
 */
public class WunengModule implements ModuleInterface {
    private static final String NAME = "module_wuneng";
    /**
     * Only init fills this list, and each call to init appends all eight entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        // Its int result is not checked; init returns 0 whatever the native call gives.
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(WunengInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(WunengS8Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(WunengF1PdxInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWuneng.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWunengTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWunengAlarmLimit.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWunengHisRecdInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWunengHisRecdItem.class));
        return 0;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType(WunengBranchDev.sBranchId, new WunengBranchDev());
        UiShareData.sApiFactory.addBranchType(WunengS8BranchDev.sBranchId, new WunengS8BranchDev());
        UiShareData.sApiFactory.addBranchType("branch.Wn86BoxDev", new Wuneng86BranchDev());
        UiShareData.sApiFactory.addBranchType("branch.WnF1PdxDev", new WunengF1PdxBranchDev());

        // 两种子类型; the S8 and F1 models need their own info, so they get their own types
        int[] subTypes = new int[]{WunengDevType.SUBTYPE_WUNENG_101, WunengDevType.SUBTYPE_WUNENG_102};
        // Ext types accepted by the base device type; the S8 and F1 ext types are not among them.
        int[] normal = new int[]{
                WunengDevType.EXTTYPE_WUNENG_NORMAL, WunengDevType.EXTTYPE_WUNENG_USB,
                WunengDevType.EXTTYPE_WUNENG_JNB_3, WunengDevType.EXTTYPE_WUNENG_DRIP,
                WunengDevType.EXTTYPE_WUNENG_JNB_7, WunengDevType.EXTTYPE_WUNENG_JNB_8,
                WunengDevType.EXTTYPE_WUNENG_JNB_9, WunengDevType.EXTTYPE_WUNENG_86,
                WunengDevType.EXTTYPE_WUNENG_S10};
        // There is one row per entry of subTypes, and both rows are the same array, so 101 and 102
        // accept the same ext types.
        ShareData.sDataManager.addSupportDev(new WunengDevType(subTypes, new int[][]{normal, normal}));
        int[] s8 = new int[]{WunengDevType.ETYPE_IJ_EB_S8};
        // Registered after the base type, with the same two subtypes but only the S8 ext type.
        ShareData.sDataManager.addSupportDev(new WunengS8DevType(subTypes, new int[][]{s8, s8}));
        int[] f1 = new int[]{WunengDevType.ETYPE_IJ_EB_F1};
        // The F1 type follows the same pattern, with ETYPE_IJ_EB_F1 alone.
        ShareData.sDataManager.addSupportDev(new WunengF1PdxDevType(subTypes, new int[][]{f1, f1}));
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
    public void procCompatible(String ver) {
    }

    private static native int jniInitModule();
}
