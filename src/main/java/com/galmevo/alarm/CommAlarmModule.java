/*
 * Plugs the alarm and push notification features into a module framework through ModuleInterface.
 * init runs the native module setup and gathers a ClassCopyInfo for each of thirteen alarm and
 * push data classes, which getJniClass then returns. It also hooks a PushEventHook into the event
 * processor named wukit_ue_proc_thread when one exists. run does the registrations: the alarm
 * event handler, cloud push, the push launcher, a device cleanup interceptor and a language switch
 * callback. release only unregisters the alarm event handler.
 */
package com.galmevo.alarm;

import android.support.annotation.NonNull;

import com.galmevo.alarm.data.ClibDevAlarmTime;
import com.galmevo.alarm.data.ClibDevCommAlarmInfo;
import com.galmevo.alarm.data.ClibDevErrInfo;
import com.galmevo.alarm.data.ClibDevErrItem;
import com.galmevo.alarm.data.ClibDevNbAlarmInfo;
import com.galmevo.alarm.data.ClibDevNbRecordInfo;
import com.galmevo.alarm.data.ClibDevNbStateInfo;
import com.galmevo.alarm.data.ClibMcbAlarmInfo;
import com.galmevo.alarm.data.ClibMcbCommAlarmInfo;
import com.galmevo.alarm.data.ClibMcbDetectAlarmInfo;
import com.galmevo.alarm.event.AlarmEventHandler;
import com.galmevo.base.api.UiShareData;
import com.galmevo.push.PushLauncherHelper;
import com.galmevo.push.PushManager;
import com.galmevo.push.data.ClibApnsMultiConfig;
import com.galmevo.push.data.ClibApnsMultiResult;
import com.galmevo.push.data.ClibApnsPushInfo;
import com.galmevo.push.event.PushEventHook;
import com.galmevo.push.impl.CommPushNotifyInterface;
import com.galmevo.wukit.ModuleInterface;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.ClassCopyInfo;
import com.galmevo.wukit.dev.DevCleanInterceptor;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.JniUtil;
import com.galmevo.wukit.tools.LanguageManager;
import com.galmevo.wukit.tools.system.SysUtils;

import java.util.ArrayList;

public final class CommAlarmModule implements ModuleInterface {

    private final static String NAME = "module_notification_alarm";

    /**
     * Filled on each init call; a second init would append the same thirteen entries again.
     */
    private ArrayList<ClassCopyInfo> mClassCopyInfos = new ArrayList<ClassCopyInfo>();

    @Override
    public String moduleName() {
        return NAME;
    }

    @Override
    public int init() {
        jniInitModule();
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbAlarmInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbCommAlarmInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibMcbDetectAlarmInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevErrInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevErrItem.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevAlarmTime.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevCommAlarmInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevNbStateInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevNbRecordInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibDevNbAlarmInfo.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApnsMultiConfig.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApnsMultiResult.class));
        mClassCopyInfos.add(JniUtil.getCopyInfo(ClibApnsPushInfo.class));
        BaseClibEventProc uecl = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        // If no processor with that name is registered, the push hook is skipped without error and
        // init still returns 0.
        if (uecl != null) {
            uecl.addEventHook(new PushEventHook());//消息推送的jni事件处理
        }
        return 0;
    }

    @Override
    public void release() {
        // Undoes only the register call made in run; release itself removes none of the push
        // registration, cleanup interceptor or language callback.
        AlarmEventHandler.getInstance().unregister();
    }

    @Override
    public ArrayList<ClassCopyInfo> getJniClass() {
        return mClassCopyInfos;
    }

    @Override
    public void run() {
        AlarmEventHandler.getInstance().register();

        // 注册云推送
        PushManager.getInstance().registerPush();
        UiShareData.sPushInterface = new PushLauncherHelper();
        // 注册回调，在设备删除的时候注销云推送的注册
        ShareData.sExtDataManager.addCleanDevInterceptor(new DevCleanInterceptor() {
            @Override
            public boolean cleanupDev(@NonNull DevInterface dev) {
                // The registration for the device's serial is deleted only when a push
                // registration id exists and the device implements CommPushNotifyInterface; either
                // way the interceptor returns true.
                if (!SysUtils.Text.isEmpty(PushManager.getInstance().getRegId())
                        && dev instanceof CommPushNotifyInterface) {
                    PushManager.getInstance().getmPpushConfigManager().delRegisterMsgBySn(dev.getSn());
                }
                return true;
            }

            @Override
            @NonNull
            public String type() {
                return "type.push";
            }
        });

        // Each call to run adds one more language callback, since registerPushLanguage registers a
        // new associator every time.
        registerPushLanguage();
    }

    /**
     * 注册语言切换回调，在语言切换的时候重置本地保存的推送配置
     */
    public static void registerPushLanguage(){
        LanguageManager.LangAssociator languageAssociator =  new LanguageManager.LangAssociator(){

            @Override
            public void switchLanguage(LanguageManager.LanguageId type, boolean isSwitched) {
                // When isSwitched is false, the stored push configuration is left untouched; on a
                // switch the language is reinitialised before the stored serial entries are reset.
                if (isSwitched) {
                    PushManager.getInstance().getmPpushConfigManager().initLanguage();
                    PushManager.getInstance().getmPpushConfigManager().resetDBAllSn();
                }
            }
        };
        ShareData.sLanguageManager.registerAssociator(languageAssociator);
    }

    private static native int jniInitModule();

    @Override
    public void procCompatible(String compatibleInfo) {
    }
}
