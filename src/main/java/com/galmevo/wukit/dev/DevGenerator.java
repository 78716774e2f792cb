/*
 * Builds the device object that matches a given device data instance.
 */
package com.galmevo.wukit.dev;

import com.galmevo.wukit.data.DevInfoInterface;

/**
 * 由设备数据生成设备对象, 各设备数据类持有一个可替换的生成器
 */
public interface DevGenerator {
    DevInterface createDevInterface(DevInfoInterface info);
}
