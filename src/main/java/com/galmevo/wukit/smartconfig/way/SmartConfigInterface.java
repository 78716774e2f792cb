/*
 * One network-configuration method; it reports progress and its result through events in the 300
 * to 399 range.
 */
package com.galmevo.wukit.smartconfig.way;

import com.galmevo.wukit.smartconfig.SmartConfigDevicesInterface;

/**
 * 一种配网方式, 进度与结果以300~399的事件通知
 */
public interface SmartConfigInterface {

    void start();

    void stop();

    /** 配网方式的名字(设备数据名) */
    String getConfigerName();

    /** 配网找到的设备, 未找到时为null */
    SmartConfigDevicesInterface getSuccessDevices();
}
