/*
 * Logs in a configured device; the result is reported as event 311, 312 or 313.
 */
package com.galmevo.wukit.smartconfig.login;

import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;

/**
 * 配网成功后设备登录的实现, 结果以事件311(成功)/312(失败)/313(超时)通知
 */
public interface DeviceLoginInterface {

    void startLogin(SmartConfigDevicesInterface devImpl);

    void stopLogin();

    boolean isLogging();
}
