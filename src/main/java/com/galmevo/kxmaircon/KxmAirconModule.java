/*
 * Registers the aircon module with the host framework. init runs the native module setup and then
 * records the four data classes whose fields are copied between Java and native code, and
 * getJniClass hands that list out. run registers the branch device parser under its key and
 * publishes the supported-device descriptor to the shared data manager.
 */
package com.galmevo.kxmaircon;

import com.galmevo.base.api.UiShareData;
import com.galmevo.kxmaircon.data.ClibKxmAirconStat;
import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;
import com.galmevo.kxmaircon.data.KxmAirconInfo;
import com.galmevo.kxmaircon.data.KxmAirconTimerInfo;
import com.galmevo.kxmaircon.dev.KxmAirconDevType;
import com.galmevo.kxmaircon.dev.KxmAriconBranchDev;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class KxmAirconModule implements ModuleInterface {
    private static final String NAME = "module_kxm_aircon";

    /**
     * Only init fills this list, and getJniClass returns it as-is; each further init call appends
     * the four entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();

        // 添加全部需要复制的JAVA类
        mClassCopyInfos.add(JniUtil.getCopyInfo(KxmAirconInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibKxmAirconStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(KxmAirconTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibKxmAirconTimer.class));

        return 0;
    }

    @Override
    public void procCompatible(String oldVersion) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 添加申请派生设备的解析器
        UiShareData.sApiFactory.addBranchType("branch.KxmAirconDev", new KxmAriconBranchDev());

        // 添加SDK中对支持设备的说明（目前模块与SDK之间传递数据）
        KxmAirconDevType devType = new KxmAirconDevType(new int[]{96}, new int[][]{{8, 10}});
        // This descriptor goes to the SDK-side data manager, not to the UI factory that received
        // the branch parser above.
        ShareData.sDataManager.addSupportDev(devType);
    }

    @Override
    public void release() {

    }

    private static native int jniInitModule();
}
