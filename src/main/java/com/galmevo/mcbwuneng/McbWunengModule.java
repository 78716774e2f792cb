/*
 * Registers a native-backed module. init first runs the native setup, then collects copy info for
 * eight data classes, which getJniClass hands back as the same list. run registers two branch
 * slave types and two supported device types with the shared managers. The list is filled only by
 * init, so getJniClass returns an empty list until init has run.
 */
package com.galmevo.mcbwuneng;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWnElecItem;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimer;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimerInfo;
import com.galmevo.mcbwuneng.data.ClibMcbWuneng;
import com.galmevo.mcbwuneng.data.ClibMcbwWnState;
import com.galmevo.mcbwuneng.data.McbNormalWnInfo;
import com.galmevo.mcbwuneng.data.McbWunengInfo;
import com.galmevo.mcbwuneng.dev.McbNormalWnDevType;
import com.galmevo.mcbwuneng.dev.McbWnNormalBranchSlave;
import com.galmevo.mcbwuneng.dev.McbWunengBranchSlave;
import com.galmevo.mcbwuneng.dev.McbWunengDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbWunengModule implements ModuleInterface {

    private static final String MODULE_NAME = "module_mcb_wuneng";

    /**
     * Shared between init, which appends to it, and getJniClass, which returns this same list
     * rather than a copy. Calling init twice would add every entry again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    {
        mClassCopyInfos = new ArrayList<>();
    }

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public int init() {

        // The native setup runs before any class copy info is gathered. Its return value is not
        // checked.
        jniInitModule();

        // One entry is added per data class exchanged with native code, in the order written here.
        ClassCopyInfo copyInfo = JniUtil.getCopyInfo(McbWunengInfo.class);
        mClassCopyInfos.add(copyInfo);

        copyInfo = JniUtil.getCopyInfo(ClibMcbWuneng.class);
        mClassCopyInfos.add(copyInfo);

        copyInfo = JniUtil.getCopyInfo(ClibMcbWnElecItem.class);
        mClassCopyInfos.add(copyInfo);

        copyInfo = JniUtil.getCopyInfo(ClibMcbWnElecInfo.class);
        mClassCopyInfos.add(copyInfo);

        copyInfo = JniUtil.getCopyInfo(ClibMcbWnTimer.class);
        mClassCopyInfos.add(copyInfo);

        copyInfo = JniUtil.getCopyInfo(ClibMcbWnTimerInfo.class);
        mClassCopyInfos.add(copyInfo);


        copyInfo = JniUtil.getCopyInfo(McbNormalWnInfo.class);
        mClassCopyInfos.add(copyInfo);

        copyInfo = JniUtil.getCopyInfo(ClibMcbwWnState.class);
        mClassCopyInfos.add(copyInfo);
        // Always returns 0, whatever happened above.
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String oldSw) {

    }

    @Override
    public void run() {
        // Each branch key string maps to a single slave instance created here.
        UiShareData.sApiFactory.addBranchType("branch.McbNormalWnSlave", new McbWnNormalBranchSlave());
        UiShareData.sApiFactory.addBranchType("branch.Wn86BoxDev", new McbWunengBranchSlave());

        // Both device types use the same single value in their first array. They differ only in
        // the nested arrays.
        McbWunengDevType mcbWunengDevType = new McbWunengDevType(
                new int[] { 0x1e },
                new int[][] { { 0x7c } });
        ShareData.sDataManager.addSupportDev(mcbWunengDevType);

        McbNormalWnDevType mcbNormalWnDevType = new McbNormalWnDevType(
                new int[] { 0x1e },
                new int[][] { { 0x76, 0x30 } });// 118 - 48 普通无能
        ShareData.sDataManager.addSupportDev(mcbNormalWnDevType);
    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();

}
