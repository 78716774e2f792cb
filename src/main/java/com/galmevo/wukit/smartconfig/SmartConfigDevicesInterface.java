package com.galmevo.wukit.smartconfig;

import com.galmevo.wukit.data.DevInfoInterface;

/**
 * 配网成功的设备, 供登录流程加入设备并查询其在线状态
 */
public interface SmartConfigDevicesInterface {

    /** 将设备加入设备列表(开始登录), 返回错误码 */
    int addToFramework();

    /** 设备当前的信息, 尚未加入时为null */
    DevInfoInterface getDevInterface();
}
