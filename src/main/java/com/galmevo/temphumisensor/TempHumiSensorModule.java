/*
 * Plugs the temperature and humidity sensor module into the host framework through
 * ModuleInterface. init runs the native module setup and then records JNI copy descriptors for
 * four data classes; getJniClass hands that same list back. run registers the branch type
 * "branch.TempHumiSlave" and adds a device type built from the id arrays {30} and {{41}} to the
 * shared data manager. procCompatible and release do nothing.
 */
package com.galmevo.temphumisensor;

import com.galmevo.base.api.UiShareData;
import com.galmevo.temphumisensor.data.ClibAlarmRange;
import com.galmevo.temphumisensor.data.ClibChartData;
import com.galmevo.temphumisensor.data.ClibTempHumi;
import com.galmevo.temphumisensor.data.TempHumiInfo;
import com.galmevo.temphumisensor.dev.TempHumiBranchSlave;
import com.galmevo.temphumisensor.dev.TempHumiDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class TempHumiSensorModule implements ModuleInterface{

    /**
     * Filled only by init and returned by reference from getJniClass, so each extra init call
     * appends the four descriptors again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>(); // 需要jni拷贝的类信息
    /**
     * Returned unchanged by moduleName as this module's identifier.
     */
    private static final String MODEL_NAME = "module_mcb_temp_humi_sensor";

    @Override
    public int init() {
        // The native side is set up before any copy descriptor is built.
        jniInitModule();
        // 添加 jni 拷贝类数据信息, 在 dev info 中的类成员，也需要添加.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibTempHumi.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibChartData.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(TempHumiInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlarmRange.class));
        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // The caller gets the live list, not a copy, so changes it makes are seen by later calls.
        return mClassCopyInfos;
    }

    @Override
    public void run() {


        // 注册分支类型
        UiShareData.sApiFactory.addBranchType("branch.TempHumiSlave", new TempHumiBranchSlave());

        // 注册设备 dev id
        TempHumiDevType devType = new TempHumiDevType(new int[]{ 30 },
                new int[][]{{41}});
        // Hands the device type built just above to the global data manager through addSupportDev.
        ShareData.sDataManager.addSupportDev(devType);

    }

    @Override
    public String moduleName() {
        return MODEL_NAME;
    }

    @Override
    public void procCompatible(String oldVer) {

    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();
}
