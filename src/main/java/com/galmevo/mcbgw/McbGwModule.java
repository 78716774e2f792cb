/*
 * Module entry point for MacBee gateway support. init must run first: it calls the native
 * jniInitModule, then collects a ClassCopyInfo for each data class listed, and getJniClass hands
 * that list out. It also registers the S0 virtual remote UI generator. run registers three branch
 * handlers, nine gateway device types and the slave-upgrade helper with the shared managers.
 * release undoes only the upgrade registration. A static generator list is filled through
 * addGroupDevGenerator and shared by all instances.
 */
package com.galmevo.mcbgw;

import com.galmevo.base.api.UiShareData;
import com.galmevo.mcbgw.cben.data.CbenGwInfo;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Dev;
import com.galmevo.mcbgw.cben.data.ClibScmCb2Info;
import com.galmevo.mcbgw.cben.data.S0CbenGwInfo;
import com.galmevo.mcbgw.cben.dev.CbenGwBranchDev;
import com.galmevo.mcbgw.cben.dev.CbenGwDevType;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenDev;
import com.galmevo.mcbgw.cben.dev.McbGwS0CbenRmtDev;
import com.galmevo.mcbgw.cben.dev.McbS0DevType;
import com.galmevo.mcbgw.data.ClibG4GwInfo;
import com.galmevo.mcbgw.data.ClibGwVirtualRmt;
import com.galmevo.mcbgw.data.ClibHpGwInfo;
import com.galmevo.mcbgw.data.ClibHpGwPhone;
import com.galmevo.mcbgw.data.ClibLampRemote;
import com.galmevo.mcbgw.data.ClibLampRemoteKey;
import com.galmevo.mcbgw.data.ClibMcbBindLimit;
import com.galmevo.mcbgw.data.ClibMcbCommInfo;
import com.galmevo.mcbgw.data.ClibMcbCommRemote;
import com.galmevo.mcbgw.data.ClibMcbDetectorAlarmTime;
import com.galmevo.mcbgw.data.ClibMcbGw;
import com.galmevo.mcbgw.data.ClibMcbGwGroup;
import com.galmevo.mcbgw.data.ClibMcbGwUpgrade;
import com.galmevo.mcbgw.data.ClibMcbSdlStat;
import com.galmevo.mcbgw.data.ClibMcbSearchRmt;
import com.galmevo.mcbgw.data.ClibMcbTypeItem;
import com.galmevo.mcbgw.data.ClibSlaveUpgrade;
import com.galmevo.mcbgw.data.ClibUnionCtrlDev;
import com.galmevo.mcbgw.data.ClibUnionCtrlInfo;
import com.galmevo.mcbgw.data.ClibUnionCtrlRule;
import com.galmevo.mcbgw.data.McbGw4GInfo;
import com.galmevo.mcbgw.data.McbGwInfo;
import com.galmevo.mcbgw.data.McbGwS3Info;
import com.galmevo.mcbgw.data.McbGwS9Info;
import com.galmevo.mcbgw.data.McbIInfoGenerator;
import com.galmevo.mcbgw.dev.McbGw4GDevType;
import com.galmevo.mcbgw.dev.McbGwBranchDev;
import com.galmevo.mcbgw.dev.McbGwDevType;
import com.galmevo.mcbgw.dev.McbGwS10DevType;
import com.galmevo.mcbgw.dev.McbGwS3DevType;
import com.galmevo.mcbgw.dev.McbGwS5DevType;
import com.galmevo.mcbgw.dev.McbGwS9DevType;
import com.galmevo.mcbgw.dev.McbGwSdlDevType;
import com.galmevo.mcbgw.dev.McbUnboundBranchDev;
import com.galmevo.mcbgw.slaveupgrade.McbSlaveUpgradeHelper;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevType;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;
import java.util.List;

public class McbGwModule implements ModuleInterface {

    /**
     * Returned as-is by moduleName.
     */
    private static final String NAME = "module_macbee_gateway";

    /**
     * Static and public, so every instance and outside code share one list; this file only appends
     * to it, through addGroupDevGenerator.
     */
    public static List<McbIInfoGenerator> sIDevInfoGeneratorList = new ArrayList<>();
    /**
     * Filled only in init; getJniClass returns this same list instance, not a copy.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // 初始化库中数据结构
        jniInitModule();

        // 注册Jni
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbGwInfo.class));
        // Common gateway structures; each getCopyInfo result is appended to the list that
        // getJniClass returns.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbGw.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibGwVirtualRmt.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbGwGroup.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbGwUpgrade.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibSlaveUpgrade.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbCommInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbDetectorAlarmTime.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbSdlStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbBindLimit.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbTypeItem.class));
        // S3网关
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbGwS3Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLampRemote.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLampRemoteKey.class));

        // S9网关
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbGwS9Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHpGwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibHpGwPhone.class));

        // 4G 网关
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibG4GwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbGw4GInfo.class));
        // 联动控制
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibUnionCtrlInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibUnionCtrlRule.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibUnionCtrlDev.class));

        // S0 网关
        mClassCopyInfos.add(JniUtil.getCopyInfo(S0CbenGwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibScmCb2Info.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibScmCb2Dev.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CbenGwInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbCommRemote.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbSearchRmt.class));

        // S0 关联虚拟遥控器UI生成器
        McbGwS0CbenDev.addIDevUiGenerator(new McbGwS0CbenRmtDev.LightVirtualRmtGenerator());

        // init always reports 0; the int from jniInitModule is not checked.
        return 0;
    }

    @Override
    public void run() {
        // Each string key maps a branch name to its handler object in the shared API factory.
        UiShareData.sApiFactory.addBranchType("branch.McbGwDev", new McbGwBranchDev());
        UiShareData.sApiFactory.addBranchType("branch.McbGwS0CbenDev", new CbenGwBranchDev());
        UiShareData.sApiFactory.addBranchType("branch.MacbeeUnbindSlave", new McbUnboundBranchDev());

        // The first array holds the device type id, which is 0x1e for all nine gateways. The
        // nested array holds the subtype ids, so this entry covers subtypes 0x01, 0x02 and 0x08 of
        // type 0x1e. false means it is only added as a supported device.
        addSupportDev(new McbGwDevType(new int[]{0x1e}, new int[][]{{0x01, 0x02, 0x08}}), false);
        // S3
        addSupportDev(new McbGwS3DevType(new int[]{0x1e}, new int[][]{{0x03, 0x98, 0x99}}), true);
        // S9
        addSupportDev(new McbGwS9DevType(new int[]{0x1e}, new int[][]{{0x68}}), true);
        // 4G
        addSupportDev(new McbGw4GDevType(new int[]{0x1e}, new int[][]{{0x06}}), false);
        // S10
        addSupportDev(new McbGwS10DevType(new int[]{0x1e}, new int[][]{{0x9d, 0x9f}}), true);
        // S5
        addSupportDev(new McbGwS5DevType(new int[]{0x1e}, new int[][]{{0x04, 0xF5}}), true);
        // S0
        addSupportDev(new McbS0DevType(new int[]{0x1e}, new int[][]{{0xE6}}), true);
        // S0 CBEN
        addSupportDev(new CbenGwDevType(new int[]{0x1e}, new int[][]{{0xB8}}), true);
        // SDL
        addSupportDev(new McbGwSdlDevType(new int[]{0x1e}, new int[][]{{0xF0}}), true);

        // 注册Mcb网关从设备升级Api
        ShareData.sUpgradeManager.registerMcbSlaveUpgrade(McbSlaveUpgradeHelper.getInstance());
    }

    @Override
    public void release() {
        // Branch types and supported device types from run stay registered; only the slave-upgrade
        // registration is removed.
        ShareData.sUpgradeManager.unregisterMcbSlaveUpgrade();
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        // Empty until init has run.
        return mClassCopyInfos;
    }

    /**
     * Every type goes to the supported list. When probTimeSetting is true, it is also added to the
     * lists behind addScTimeUncheckDev and addProbAddDirectType; for example, S3 lands in all
     * three lists and 4G only in the first.
     */
    private void addSupportDev(DevType devType, boolean probTimeSetting) {
        ShareData.sDataManager.addSupportDev(devType);
        if (probTimeSetting) {
            ShareData.sDataManager.addScTimeUncheckDev(devType);
            ShareData.sDataManager.addProbAddDirectType(devType);
        }
    }

    /**
     * Appends with no duplicate check, so registering the same generator twice keeps two entries.
     */
    public static void addGroupDevGenerator(McbIInfoGenerator mcbIInfoGenerator) {
        sIDevInfoGeneratorList.add(mcbIInfoGenerator);
    }


    /**
     * Called once at the start of init, before any class copy info is collected.
     */
    private static native int jniInitModule();
    /**
     * Ignores the version string and does nothing.
     */
    @Override
    public void procCompatible(String ver) {

    }

}
