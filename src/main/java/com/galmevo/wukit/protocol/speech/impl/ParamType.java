package com.galmevo.wukit.protocol.speech.impl;

/**
 * 语音参数的类型; 声明顺序即同长度参数的优先级(靠前优先)
 */
public enum ParamType {
    /** 打开/是 */
    PARAM_TRUE,
    /** 关闭/否 */
    PARAM_FALSE,
    /** 趋向打开 */
    PARAM_TREND_TRUE,
    /** 趋向关闭 */
    PARAM_TREND_FALSE,
    /** 调高 */
    PARAM_TREND_UP,
    /** 调低 */
    PARAM_TREND_DOWN,
    /** 百分比 */
    PARAM_PERCENT,
    /** 整数 */
    PARAM_INT,
    /** 温度 */
    PARAM_TEMP,
    /** 风速 */
    PARAM_SPEED,
    /** 空调模式 */
    PARAM_AIRCON_MODE,
    /** 灯光颜色 */
    PARAM_LIGHT_COLOR,
    /** 灯光模式(色温) */
    PARAM_LIGHT_MODE,
    /** 浴霸模式 */
    PARAM_BATH_MODE,
    /** 路数 */
    PARAM_PATH,
    /** 执行 */
    PARAM_DONE
}
