/*
 * Plugs the scene remoter into the module framework. init starts the native side and records copy
 * info for the three data classes that getJniClass later hands out. run registers the branch
 * device factory, the supported device type, a linkage key data generator and a device-clean
 * interceptor.
 */
package com.galmevo.scrm;

import android.support.annotation.NonNull;

import com.galmevo.base.api.UiShareData;
import com.galmevo.decouple.lnkg.LnkgUiMediator;
import com.galmevo.lnkg.parse.LnkgRuleBindInfo;
import com.galmevo.scrm.data.CLibScrmKey;
import com.galmevo.scrm.data.CLibScrmState;
import com.galmevo.scrm.data.ScrmInfo;
import com.galmevo.scrm.dev.ScrmBranchSlave;
import com.galmevo.scrm.dev.ScrmDevType;
import com.galmevo.scrm.dev.ScrmSlave;
import com.galmevo.scrm.lnkg.LnkgRemoterKeyGenerator;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevCleanInterceptor;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.Log;

import java.util.ArrayList;

/**
 * 场景遥控器模块
 */
public class ScrmModule implements ModuleInterface {
    /** 模块名称 */
    private static final String NAME = "module_scene_remoter";
    /**
     * Filled only by init, which appends without clearing, so each further init call adds the
     * three entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        // 初始化C库模块
        jniInitModule();

        // 添加jni拷贝数据
        mClassCopyInfos.add(JniUtil.getCopyInfo(ScrmInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibScrmState.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(CLibScrmKey.class));

        return 0;
    }

    @Override
    public void procCompatible(String compatibleInfo) {

    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // 注册分支设备生成接口
        UiShareData.sApiFactory.addBranchType("branch.ScrmSlave", new ScrmBranchSlave());

        // 添加支持的设备类型
        ShareData.sDataManager.addSupportDev(new ScrmDevType(
                new int[]{30}, new int[][]{{64}}));

        // 注册联动遥控器按键数据生成器
        LnkgUiMediator.getInstance().registerDataGenerator(
                31, new LnkgRemoterKeyGenerator());

        // 注册设备清理拦截器
        registerCleanDevInterceptor();
    }

    /**
     * Nothing registered in run is removed, and the copy info list is kept.
     */
    @Override
    public void release() {
        // 不释放任何资源
    }

    /**
     * 注册设备清理拦截器
     */
    private void registerCleanDevInterceptor() {
        ShareData.sExtDataManager.addCleanDevInterceptor(new DevCleanInterceptor() {

            @NonNull
            @Override
            public String type() {
                return "type.scene_remoter";
            }

            @Override
            public boolean cleanupDev(@NonNull DevInterface dev) {
                // Starting at -1 makes any device that is not a ScrmSlave report failure.
                int ret = -1;
                if (dev instanceof ScrmSlave) {
                    // 清理该设备绑定的面板规则
                    long sn = dev.getSn();
                    // Clears the panel rules bound to this serial number; the cleanup counts as
                    // successful only when this returns 0.
                    ret = LnkgRuleBindInfo.clearBindPanelRules(sn);
                    Log.Tools.d("clear scene remoter dev sn = %s, ret = %d", sn, ret);
                }
                return ret == 0;
            }
        });
    }

    /**
     * 初始化模块
     */
    private static native int jniInitModule();
}
