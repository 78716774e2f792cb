package com.galmevo.wukit.event;

import com.galmevo.wukit.data.Clib;

/**
 * 通用设备事件(SAE)的映射类, 映射到 CSAE_BEGIN 开始的Kit事件.
 * Learn-key events (1265 to 1268) and the code match, history and alarm events are left to the
 * mappers of the pages and modules that use them, so this mapper gives -2 for them.
 */
public class CommSaeEventMapper extends BaseClibEventMapper {
    /** 门锁控制器(遥控)被操作 */
    public static final int CSAE_DOOR_LOCK_CONTROLLER = CSAE_BEGIN + 1;
    /** 通用控制成功 */
    public static final int CSAE_COMMON_CTRL_OK = CSAE_BEGIN + 2;
    /** 通用控制失败 */
    public static final int CSAE_COMMON_CTRL_FAILED = CSAE_BEGIN + 3;
    /** 学习按键: 设备就绪 */
    public static final int CSAE_LEARN_KEY_DEV_READY_OK = CSAE_BEGIN + 4;
    /** 学习按键: 设备忙 */
    public static final int CSAE_LEARN_KEY_DEV_BUSY = CSAE_BEGIN + 5;
    /** 学习按键: 等待超时 */
    public static final int CSAE_LEARN_KEY_WAIT_TIME_OUT = CSAE_BEGIN + 6;
    /** 学习按键: 成功 */
    public static final int CSAE_LEARN_KEY_SUCCESSED = CSAE_BEGIN + 7;
    /** 空调控制检测到红外码不匹配 */
    public static final int CSAE_AIR_CTRL_NOT_MATCH = CSAE_BEGIN + 8;
    /** WiFi设备设置ssid成功 */
    public static final int CSAE_WIFI_DEV_SSID_CONF_SUCCESSED = CSAE_BEGIN + 9;
    /** WiFi设备设置ssid失败 */
    public static final int CSAE_WIFI_DEV_SSID_CONF_FAILED = CSAE_BEGIN + 10;

    public CommSaeEventMapper(String name, int careBegin, int careEnd) {
        super(name, careBegin, careEnd);
    }

    @Override
    public int doMapEvent(int event, int errNo) {
        switch (event) {
            case Clib.SAE_RF_DEV_DOOR_LOCK_CONTROLLER:
                return CSAE_DOOR_LOCK_CONTROLLER;
            case Clib.SAE_COMMON_CTRL_OK:
                return CSAE_COMMON_CTRL_OK;
            case Clib.SAE_COMMON_CTRL_FAILED:
                return CSAE_COMMON_CTRL_FAILED;
            case Clib.SAE_AIR_CTRL_NOT_MATCH:
                return CSAE_AIR_CTRL_NOT_MATCH;
            case Clib.SAE_WIFI_DEV_SSID_CONF_SUCCESSED:
                return CSAE_WIFI_DEV_SSID_CONF_SUCCESSED;
            case Clib.SAE_WIFI_DEV_SSID_CONF_FAILED:
                return CSAE_WIFI_DEV_SSID_CONF_FAILED;
            default:
                return -2;
        }
    }
}
