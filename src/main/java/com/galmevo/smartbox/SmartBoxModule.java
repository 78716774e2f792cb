/*
 * Registers the smart box module. init() runs the native module setup and then collects copy info
 * for the six data classes the native layer fills, which getJniClass() returns. run() registers
 * the slave branch type and two supported device types.
 */
package com.galmevo.smartbox;

import com.galmevo.base.api.UiShareData;
import com.galmevo.smartbox.data.ClibBindGroup;
import com.galmevo.smartbox.data.ClibBindItem;
import com.galmevo.smartbox.data.ClibSmartBox;
import com.galmevo.smartbox.data.ClibSmartBoxTimer;
import com.galmevo.smartbox.data.ClibSmartBoxTimerInfo;
import com.galmevo.smartbox.data.SmartBoxInfo;
import com.galmevo.smartbox.dev.SmartBoxBranchSlave;
import com.galmevo.smartbox.dev.SmartBoxDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class SmartBoxModule implements ModuleInterface {
    private static final String MODEL_NAME = "module_mcb_smart_box";
    /**
     * Filled by init(), and each call appends again, so calling init twice would list every class
     * twice.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();
    @Override
    public int init() {
        // Native setup runs before the copy info is collected.
        jniInitModule();

        // Copy info is listed from timer and bind classes up to SmartBoxInfo, whose fields hold
        // ClibSmartBox and the timer info.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSmartBoxTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSmartBoxTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBindItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibBindGroup.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSmartBox.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(SmartBoxInfo.class));
        return 0;
    }

    @Override
    public void procCompatible(String oldVersionCode) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.SmartBoxSlave", new SmartBoxBranchSlave());

        // Both device types share the first value 30 and differ only in the nested value, 114 here
        // and 113 below.
        SmartBoxDevType smartBoxSlave = new SmartBoxDevType(new int[]{30},
                new int[][]{{114}});
        ShareData.sDataManager.addSupportDev(smartBoxSlave);
        SmartBoxDevType outPutSK = new SmartBoxDevType(new int[]{30},
                new int[][]{{113}});
        ShareData.sDataManager.addSupportDev(outPutSK);
    }

    @Override
    public void release() {

    }

    /**
     * Implemented in native code.
     */
    private native static int jniInitModule();

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }
}
