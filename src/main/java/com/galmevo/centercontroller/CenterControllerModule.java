/*
 * Connects the central air-conditioner controller to the host framework through the
 * ModuleInterface lifecycle. init runs the native module setup first. It then builds the list of
 * data classes that the JNI layer copies, and getJniClass hands that list back. run registers four
 * things with shared singletons: the branch device type, the supported device type, a cleanup hook
 * for stored sub-controller data, and a linkage data generator. The copy-info list is the only
 * state the module keeps.
 */
package com.galmevo.centercontroller;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.centercontroller.data.ClibAcCtrlDev;
import com.galmevo.centercontroller.data.ClibAcCtrlStat;
import com.galmevo.centercontroller.data.ClibAcCtrlTimer;
import com.galmevo.centercontroller.data.ClibAcCtrlTimerInfo;
import com.galmevo.centercontroller.data.ClibAcDevTimerInfo;
import com.galmevo.centercontroller.data.ClibAcShortcutPower;
import com.galmevo.centercontroller.data.McbAcCtrlInfo;
import com.galmevo.centercontroller.data.WifiAcCtrlInfo;
import com.galmevo.centercontroller.dev.AbsAcCtrlDev;
import com.galmevo.centercontroller.dev.AcCtrlBranchDev;
import com.galmevo.centercontroller.dev.McbAcCtrlDevType;
import com.galmevo.centercontroller.help.SubCtrlDevDataHelper;
import com.galmevo.centercontroller.lnkg.LnkgSubDevGenerator;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevCleanInterceptor;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 中央控制器模块。
 *
 */
public class CenterControllerModule implements ModuleInterface {

    private static final String NAME = "module_center_controller";
    /**
     * init fills this list and getJniClass returns the same list object. Each init call appends
     * again, so a second call would list every class twice.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // The native setup runs before the copy infos are built. Its return value is dropped, so
        // init always returns 0.
        jniInitModule();

        // Each class registered here declares a memberSequence that the JNI layer depends on. The
        // nested types (stat, sub-device, shortcut power, timers) are registered alongside the two
        // info classes that hold them.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcCtrlStat.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcCtrlDev.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcShortcutPower.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(McbAcCtrlInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(WifiAcCtrlInfo.class));
        // 控制器计时器信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcCtrlTimer.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcCtrlTimerInfo.class));
        // 子设备计时器信息
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAcDevTimerInfo.class));

        return 0;
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void procCompatible(String compatible) {

    }

    @Override
    public void run() {
        UiShareData.sApiFactory.addBranchType("branch.AcCtrlDev", new AcCtrlBranchDev());
        // 添加模块支持的设备
        McbAcCtrlDevType type = new McbAcCtrlDevType(new int[]{0x1e}, new int[][]{{0xeb}});
        // Registers the device type with the shared data manager so that matching devices are
        // handled by this module.
        ShareData.sDataManager.addSupportDev(type);
        // 添加设备删除拦截器
        ShareData.sExtDataManager.addCleanDevInterceptor(new DevCleanInterceptor() {
            @Override
            public boolean cleanupDev(@NonNull DevInterface dev) {
                // Only air-conditioner controller devices with a positive serial number have
                // sub-controller records to delete. For those the helper's result is returned;
                // every other device returns false.
                if (dev instanceof AbsAcCtrlDev && dev.getSn() > 0L) {
                    return SubCtrlDevDataHelper.getHelper().deleteItem(dev.getSn());
                }
                return false;
            }

            @Override
            public @NonNull String type() {
                return "type.SubCtrl";
            }
        });

        // 注册联动子设备数据生成器
        LnkgUiMediator.getInstance().registerDataGenerator(63737,
                new LnkgSubDevGenerator());
    }

    @Override
    public void release() {

    }

    /**
     * Native entry point, called only from init.
     */
    private static native int jniInitModule();
}
