/*
 * Turns alarm-related native events into local notifications. One lazily created instance owns a
 * hook and a mapper, and register attaches them to the shared event processor and event pump. The
 * hook forwards events to handleEvent, which resolves the device by handle. handleEvent may stop
 * early based on push registration and LAN or network state. Otherwise it dispatches by event code
 * to one of three device capability interfaces and pushes the returned NotificationMessage through
 * LocalNotificationManager.
 */
package com.galmevo.alarm.event;

import com.galmevo.alarm.impl.AlarmNotifyInterface;
import com.galmevo.alarm.impl.CommAlarmNotifyInterface;
import com.galmevo.alarm.impl.CommDevNotifyInterface;
import com.galmevo.base.api.BaseDev;
import com.galmevo.base.api.Slave;
import com.galmevo.base.api.UiShareData;
import com.galmevo.base.api.WifiDev;
import com.galmevo.base.notification.LocalNotificationManager;
import com.galmevo.base.notification.NotificationMessage;
import com.galmevo.push.PushManager;
import com.galmevo.wukit.ShareData;
import com.galmevo.wukit.data.Clib;
import com.galmevo.wukit.dev.DevInterface;
import com.galmevo.wukit.event.BaseClibEventProc;
import com.galmevo.wukit.tools.Log;
import com.galmevo.wukit.tools.system.SysUtils;

/**
 * 处理设备报警事件，推送通知
 */
public final class AlarmEventHandler {
    private static AlarmEventHandler sAlarmEventHandler;


    /**
     * 监听后台逻辑事件
     */
    private AlarmEventHook mAlarmEventHook;
    private final static String SF_NAME_ALARM_EVENT_HOOK = "alarm.event.hook";
    /**
     * 报警事件的映射对象
     */
    private AlarmEventMapper mAlarmEventMapper;
    private final static String SF_NAME_ALARM_EVENT_MAPPER = "alarm.event.mapper";

    /**
     * The instance is created on first call. AlarmEventHook always calls handleEvent through this
     * shared instance, even when the hook was registered by a separately constructed handler.
     */
    public static AlarmEventHandler getInstance() {
        if (sAlarmEventHandler == null) {
            sAlarmEventHandler = new AlarmEventHandler();
        }
        return sAlarmEventHandler;
    }

    /**
     * The hook and mapper get fixed names so that unregister can remove them by name without
     * holding any other reference.
     */
    public AlarmEventHandler() {
        mAlarmEventHook = new AlarmEventHook(SF_NAME_ALARM_EVENT_HOOK);
        mAlarmEventMapper = new AlarmEventMapper(SF_NAME_ALARM_EVENT_MAPPER);
    }

    /**
     * 注册报警事件管理
     * <p>
     * 此方法请在所有模块都初始化之后在调用，否则在{@code handleEvent}处理消息使，{@code UiShareData.sApiFactory} 可能为 {@code null}
     * </p>
     */
    public void register() {
        // Any hook and mapper already registered under these names are removed before they are
        // added again.
        unregister();
        BaseClibEventProc clibProc = getEventProc();
        // When the processing thread is not found, only the hook is skipped. The mapper is still
        // added to the event pump.
        if (clibProc != null) {
            clibProc.addEventHook(mAlarmEventHook);
        }
        ShareData.sClibEventPump.addEventMapper(mAlarmEventMapper);
    }

    /**
     * 取消报警事件管理
     */
    public void unregister() {
        BaseClibEventProc clibProc = getEventProc();
        if (clibProc != null) {
            clibProc.removeEventHook(SF_NAME_ALARM_EVENT_HOOK);
        }
        ShareData.sClibEventPump.removeEventMapper(SF_NAME_ALARM_EVENT_MAPPER);
    }

    private BaseClibEventProc getEventProc() {
        // The processor is looked up by a fixed thread name. A miss is logged and returned as
        // null, and both callers check for that.
        BaseClibEventProc clibProc = ShareData.sClibEventDispatcher.findProc("wukit_ue_proc_thread");
        if (clibProc == null) {
            Log.Clib.e("Can not find BaseClibEventProc instance by name wukit_ue_proc_thread");
        }
        return clibProc;
    }

    /**
     * A null device, or one that does not implement the interface, is only logged, and nothing is
     * pushed.
     */
    private void alarmEvent(DevInterface baseDev) {
        if (baseDev instanceof AlarmNotifyInterface) {
            AlarmNotifyInterface observer = (AlarmNotifyInterface) baseDev;
            pushAlarmEventNotify(observer.getAlarmNotifyMessage());
        } else {
            printBaseDevLog(baseDev, "AlarmNotifyInterface");
        }
    }

    private void commAlarmEvent(DevInterface baseDev) {
        if (baseDev instanceof CommAlarmNotifyInterface) {
            CommAlarmNotifyInterface observer = (CommAlarmNotifyInterface) baseDev;
            pushAlarmEventNotify(observer.getCommAlarmNotifyMessage());
        } else {
            printBaseDevLog(baseDev, "CommAlarmNotifyInterface");
        }
    }

    /**
     * subDevIid is the event's result value, which handleEvent forwards unchanged for event 2084.
     */
    private void commDevEvent(DevInterface baseDev, int subDevIid) {
        if (baseDev instanceof CommDevNotifyInterface) {
            CommDevNotifyInterface observer = (CommDevNotifyInterface) baseDev;
            pushAlarmEventNotify(observer.getCommDevNotifyMessage(subDevIid));
        } else {
            printBaseDevLog(baseDev, "CommDevNotifyInterface");
        }
    }

    private void printBaseDevLog(DevInterface baseDev, String inferfaceName) {
        if (baseDev == null) {
            Log.Clib.e("alarmEvent baseDev is null");
        } else {
            Log.Clib.e("alarmEvent baseDev not instanceOf " + inferfaceName
                    + ", dev=" + baseDev.getClass().getName());
        }
    }

    /**
     * A null message from a device is logged and dropped instead of being passed to the
     * notification manager.
     */
    private void pushAlarmEventNotify(NotificationMessage notifyMessage) {
        if (notifyMessage != null) {
            LocalNotificationManager.getInstance().pushNotify(notifyMessage);
        } else {
            Log.Clib.e("notify message is null");
        }
    }

    void handleEvent(int event, int handle, int result) {
        // sApiFactory must already be set, which is why register must be called after modules are
        // initialized. getDev may return null, and that later reaches printBaseDevLog.
        BaseDev baseDev = UiShareData.sApiFactory.getDev(handle);
        // 已注册推送时，按设备连接状态和手机网络判断是否在本地通知
        if (SysUtils.Text.isNotEmpty(PushManager.getInstance().getRegId())) {
            WifiDev wifiDev = null;
            if (baseDev instanceof WifiDev) {
                wifiDev = (WifiDev) baseDev;
            } else if (baseDev instanceof Slave) {
                Slave slave = (Slave) baseDev;
                BaseDev masterDev = UiShareData.sApiFactory.getDev(slave.getMasterHandle());
                if (masterDev instanceof WifiDev) {
                    wifiDev = (WifiDev) masterDev;
                }
            }
            if (wifiDev != null) {
                if (wifiDev.isLanConnect()) {
                    if (Clib.jniCheckNetwork()) {
                        // 局域网连接上的设备,并且手机网络正常, 不在本地通知
                        return;
                    }
                } else {
                    // 局域网未连接上的,不处理
                    return;
                }
            }
        }

        // Codes 1284 and 2001 share commAlarmEvent, and 2084 passes result on as the sub-device
        // id. Any other code is ignored.
        switch (event) {
            case 1275:
                alarmEvent(baseDev);
                break;
            case 1284:
            case 2001:
                commAlarmEvent(baseDev);
                break;
            case 2084:
                commDevEvent(baseDev, result);
                break;
            default:
                break;
        }
    }

}
