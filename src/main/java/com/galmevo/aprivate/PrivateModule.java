/*
 * Connects the private-cloud feature to the module framework. init runs native module setup and
 * collects JNI copy info for eight data classes. It then registers a data hook and an event mapper
 * for event codes 2100 to 2299. run installs WuPrivProvider as the shared private-cloud provider.
 * Static native methods expose account binding, misc configuration and server settings.
 */
package com.galmevo.aprivate;

import android.support.annotation.NonNull;

import com.galmevo.aprivate.data.ClibAlsDevItem;
import com.galmevo.aprivate.data.ClibAlsDnsItem;
import com.galmevo.aprivate.data.ClibAlsLaInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigInfo;
import com.galmevo.aprivate.data.ClibAlsSmartConfigItem;
import com.galmevo.aprivate.data.ClibAppAlsInfo;
import com.galmevo.aprivate.data.ClibLaServerInfo;
import com.galmevo.aprivate.data.ClibMiscInfo;
import com.galmevo.aprivate.event.PrivDataHook;
import com.galmevo.aprivate.event.PrivEventMapper;
import com.galmevo.aprivate.impl.WuPrivProvider;
import com.galmevo.base.api.UiShareData;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;

import java.util.ArrayList;

/**
 * 私有云模块化管理
 */
public class PrivateModule implements ModuleInterface {
    private static final String NAME = "module_private";

    /**
     * This list is filled by init and returned as-is by getJniClass. Entries are only ever
     * appended, so each init call adds eight more.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos;
    private static final String PRIV_DATA_HOOK = "priv_data_hook";
    private static final String PRIV_MAPPER = "priv_event_mapper";

    public PrivateModule() {
        mClassCopyInfos = new ArrayList<>();
    }

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        // Adds one ClassCopyInfo per private-cloud data class, obtained from JniUtil, in the order
        // listed.
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAppAlsInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsSmartConfigInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsSmartConfigItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsDnsItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsLaInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibAlsDevItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMiscInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibLaServerInfo.class));

        // initEventProc throws a RuntimeException when the processing thread is missing, so init
        // fails instead of returning 0.
        initEventProc();
        initEventMapper();

        return 0;
    }

    /**
     * 初始化事件代理
     */
    private void initEventProc() {
        BaseClibEventProc mEventProc =
                ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (mEventProc == null) {
            throw new RuntimeException("cannot find proc : wukit_ue_proc_thread");
        }

        PrivDataHook dataHook = new PrivDataHook(PRIV_DATA_HOOK);
        // The hook subscription, the processor's event range and the mapper all use the same
        // bounds, 2100 to 2299. Changing one range requires changing the others.
        dataHook.registerCareEvent(0, 2100, 2299);
        mEventProc.addEventHook(dataHook);

        // 添加私有云相关事件在event exchanger中的映射范围
        mEventProc.addEventRange(2100, 2299);
    }

    private void initEventMapper() {
        // The mapper uses the same bounds as the hook and the processor range in initEventProc.
        PrivEventMapper dataMapper = new PrivEventMapper(PRIV_MAPPER,
                2100, 2299);
        ShareData.sClibEventPump.addEventMapper(dataMapper);
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        // UiShareData.sPrivProvider is assigned only here, so code that reads it before run
        // executes sees whatever value it held before.
        UiShareData.sPrivProvider = new WuPrivProvider();
    }

    /**
     * 私有云模块初始化
     */
    private native static int jniInitModule();

    @Override
    public void procCompatible(String oldVersion) {
    }

    /**
     * Nothing is undone here. The hook, mapper and provider installed by init and run stay in
     * place.
     */
    @Override
    public void release() {
    }

    /**
     * 用户绑定vcode验证
     *
     * @param vcode 验证码
     */
    public static native int jniUserBoundVcodeValidate(int vcode);

    /**
     * 用户绑定验证码请求
     *
     * @param region    数据中心区域
     * @param vcodeType 验证码获取方式
     * @param account   邮箱或者手机号
     * @param randomStr 随机数
     */
    public static native int jniUserBoundVcodeRequest(
            byte region, byte vcodeType, String account, String randomStr);

    /**
     * 用户绑定信息查询
     *
     * @param boundType 绑定类型
     */
    public static native int jniUserBoundInfoQuery(byte boundType);

    /**
     * 用户绑定信息解绑
     *
     * @param boundType 绑定类型
     */
    public static native int jniUnboundUserInfo(byte boundType);

    /**
     * 从私有云获取Misc配置
     *
     * @param key 配置标识
     * @param val ClibMiscInfo
     */
    public static native int jniGetMiscInfo(String key, ClibMiscInfo val);

    /**
     * 将key - val信息更新到clib
     *
     * @param key    配置标识
     * @param alsVal 数据包括已登录用户信息
     */
    public native static int jniUpdateAlsInfo(String key, ClibAppAlsInfo alsVal);

    /**
     * 重置私有云服务器域名
     *
     * @param domain 默认域名
     */
    public native static int jniResetLaServerDoname(@NonNull String domain);

    /**
     * 更新并保存私有云配置信息
     *
     * @param sn       配置标识
     * @param serveVal 配置信息
     */
    public native static int jniUpdateLaServerInfo(String sn, ClibLaServerInfo serveVal);

}
