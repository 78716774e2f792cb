package com.galmevo.base.api;

import java.util.List;

/**
 * 主设备(如网关), 下挂从设备
 */
public interface Master {

    long getSn();

    /** 按句柄获取从设备, 没有时为 null */
    Slave getSlave(int handle);

    /** 按SN获取从设备, 没有时为 null */
    Slave getSlave(long sn);

    /** 所有从设备, 返回副本 */
    List<Slave> getAllSlaves();
}
