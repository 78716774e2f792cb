/*
 * Plugs the curtain module into the kit's module lifecycle. init runs native setup, then collects
 * copy info for five curtain data classes, which getJniClass returns as the same list instance.
 * run registers the curtain branch device type on sApiFactory and the supported Macbee and Wi-Fi
 * curtain device types on the shared data manager. The copy list is filled only by init, so it is
 * empty before that, and each further init call appends the entries again.
 */
package com.galmevo.curtain;

import com.galmevo.base.api.UiShareData;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.ClibCurtainTimer;
import com.galmevo.curtain.data.ClibCurtainTimerInfo;
import com.galmevo.curtain.data.McbCurtainInfo;
import com.galmevo.curtain.data.WifiCurtainInfo;
import com.galmevo.curtain.dev.CurtainBranchDev;
import com.galmevo.curtain.dev.McbCurtainDevType;
import com.galmevo.curtain.dev.WifiCurtainDevType;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

public class CurtainModule implements ModuleInterface {
    /** 模块根据类型拷贝 */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;
    private static final String MODULE_NAME = "module_curtain";

    public CurtainModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    /**
     * 模块初始化, 调用 native 初始化并注册需要拷贝的类型信息。<br/>
     *
     * @return 固定返回0
     */
    @Override
    public int init() {
        // Native setup runs before any copy info is collected, and its return value is ignored.
        jniInitModule();

        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCurtain.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCurtainTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibCurtainTimerInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbCurtainInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(WifiCurtainInfo.class));

        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // The internal list itself is returned, so changes made by a caller are seen by this
        // module.
        return mClassCopyInfos;
    }

    @Override
    public String moduleName() {
        return MODULE_NAME;
    }

    @Override
    public void run() {
        // The branch type key is a plain string, so it has to match wherever "branch.curtaindev"
        // is looked up.
        UiShareData.sApiFactory.addBranchType("branch.curtaindev", new CurtainBranchDev());

        // 注册支持设备类型
        McbCurtainDevType mcbCrtnDev = new McbCurtainDevType(new int[]{0x1E},
                new int[][]{{0x42, 0x3B}});
        ShareData.sDataManager.addSupportDev(mcbCrtnDev);

        WifiCurtainDevType wifiCrtnDev = new WifiCurtainDevType(new int[]{0x65},
                new int[][]{{0x01}});
        ShareData.sDataManager.addSupportDev(wifiCrtnDev);
    }

    @Override
    public void release() {

    }

    /** 不做兼容处理 */
    @Override
    public void procCompatible(String mcbVer) {}

    /**
     * 模块的 native 初始化。<br/>
     */
    private static native int jniInitModule();
}
