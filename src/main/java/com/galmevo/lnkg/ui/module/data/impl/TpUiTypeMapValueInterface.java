package com.galmevo.lnkg.ui.module.data.impl;

/**
 * 模板用户值 - 映射值: 每个取值对应一个描述
 */
public interface TpUiTypeMapValueInterface {
    /**
     * @param mapValues 取值, 与 mapDesc 一一对应
     * @param mapDesc   描述
     */
    void setMapValues(int[] mapValues, String[] mapDesc);
}
