/*
 * Sets up the mul4 device module. init calls the native initializer and collects copy info for the
 * five mul4 data classes into a list, which getJniClass then returns. That list stays empty until
 * init has run. run is separate from init: it registers the device branch and the supported device
 * type in shared registries.
 */
package com.galmevo.mul4;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mul4.data.ClibMcbMul4HourPoint;
import com.galmevo.mul4.data.ClibMcbMul4HourPointItem;
import com.galmevo.mul4.data.ClibMcbMul4Threshold;
import com.galmevo.mul4.data.ClibMcbMul4Value;
import com.galmevo.mul4.data.McbMul4Info;
import com.galmevo.mul4.dev.McbMul4Branch;
import com.galmevo.mul4.dev.McbMul4DevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class McbMul4Module implements ModuleInterface{


    private static final String NAME = "module_mul4";

    /**
     * Starts empty in the constructor and is filled only by init.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;

    public McbMul4Module() {
        mClassCopyInfos = new ArrayList<ClassCopyInfo>();
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public void procCompatible(String build) {

    }


    @Override
    public int init() {
        jniInitModule();
        // Adds one entry per data class, including the hour-point, item, threshold and value types
        // that McbMul4Info holds in its arrays.
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbMul4Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbMul4Value.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbMul4Threshold.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbMul4HourPoint.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbMul4HourPointItem.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    /**
     * Registers the branch under the key "branch.McbMul4" first, and then the device type.
     */
    @Override
    public void run(){
        // 注册设备分支
        UiShareData.sApiFactory.addBranchType("branch.McbMul4", new McbMul4Branch());
        // 注册支持的设备类型
        McbMul4DevType devType = new McbMul4DevType(
                new int[]{30},
                new int[][]{{116}});
        // The device type is built from the single-entry arrays {30} and {{116}}, and is added to
        // the shared data manager's list of supported devices.
        ShareData.sDataManager.addSupportDev(devType);
    }


    @Override
    public void release() {

    }


    private static native int jniInitModule();

}
