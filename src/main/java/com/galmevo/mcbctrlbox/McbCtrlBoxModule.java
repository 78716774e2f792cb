/*
 * Wires the control box module into the app. init starts the native module and records copy info
 * for the four native-filled data classes, which getJniClass hands back. run registers the group
 * branch, the device type and the linkage generator, and release removes only the generator. So
 * init must come before getJniClass, and run before release.
 */
package com.galmevo.mcbctrlbox;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxStat;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimer;
import com.galmevo.mcbctrlbox.data.ClibCtrlBoxTimerInfo;
import com.galmevo.mcbctrlbox.data.McbCtrlBoxInfo;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxBranchSlave;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxDevType;
import com.galmevo.mcbctrlbox.dev.McbCtrlBoxSlave;
import com.galmevo.mcbctrlbox.lnkg.McbCtrlBoxGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 多路控制盒子模块: registers its data classes, branch, device type and linkage value generator.
 */
public class McbCtrlBoxModule implements ModuleInterface {
    private static final String MODULE_NAME = "module_mcb_ctrl_box";
    /** Linkage ui type of the control box (LnkgManifestCfgItemV2.UiType.MUL_CTRL_BOX). */
    private static final int LNKG_UI_TYPE_MUL_CTRL_BOX = 33;

    /**
     * Filled by init and returned as is by getJniClass, so it is empty until init has run.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    /**
     * Returns 0 in every case; the result of jniInitModule is not looked at.
     */
    @Override
    public int init() {
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCtrlBoxStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCtrlBoxTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCtrlBoxTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbCtrlBoxInfo.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String oldVersion) {

    }

    @Override
    public void run() {
        // The branch is keyed by McbCtrlBoxSlave.MCB_CTRL_BOX, the same id that
        // McbCtrlBoxBranchSlave.branchId returns.
        UiShareData.sApiFactory.addBranchType(McbCtrlBoxSlave.MCB_CTRL_BOX, new McbCtrlBoxBranchSlave());

        // Matches devices of subtype 30 with extension type 0xA7, with one extension list for each
        // subtype entry.
        ShareData.sDataManager.addSupportDev(new McbCtrlBoxDevType(
                new int[]{McbCtrlBoxDevType.SUBTYPE_CTRL_BOX},
                new int[][]{{McbCtrlBoxDevType.EXTTYPE_CTRL_BOX}}));

        LnkgUiMediator.getInstance().registerDataGenerator(LNKG_UI_TYPE_MUL_CTRL_BOX, new McbCtrlBoxGenerator());
    }

    @Override
    public void release() {
        LnkgUiMediator.getInstance().unregisterDataGenerator(LNKG_UI_TYPE_MUL_CTRL_BOX);
    }

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    private static native int jniInitModule();
}
