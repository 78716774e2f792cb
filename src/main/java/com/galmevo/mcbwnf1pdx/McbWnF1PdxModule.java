/*
 * Registers this device module with the kit. init first runs the native module setup, then records
 * copy info for three data classes, which getJniClass returns. run adds a branch device handler
 * under a fixed name and a supported device type built from the given id arrays. procCompatible
 * and release do nothing.
 */
package com.galmevo.mcbwnf1pdx;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxState;
import com.galmevo.mcbwnf1pdx.data.ClibWnF1PdxTimerInfo;
import com.galmevo.mcbwnf1pdx.data.McbWnF1PdxInfo;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxBranchDev;
import com.galmevo.mcbwnf1pdx.dev.McbWnF1PdxDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbWnF1PdxModule implements ModuleInterface {
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public int init() {
        jniInitModule();

        // The list is appended to, not replaced, so calling init again would add duplicate
        // entries.
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbWnF1PdxInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWnF1PdxState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibWnF1PdxTimerInfo.class));

        return 0;
    }

    @Override
    public void procCompatible(String activeVer) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.WnF1PdxDev",
                new McbWnF1PdxBranchDev());

        // The type is built from the array {30} and the nested array {{183}}; both are passed
        // through as they stand.
        ShareData.sDataManager.addSupportDev(
                new McbWnF1PdxDevType(
                        new int[]{30},
                        new int[][]{{183}}));
    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();

    private static final String MODULE_NAME = "module_mcb_wnf1_pdx";
}
