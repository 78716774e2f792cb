/*
 * Maps the four raw alarm event codes one-to-one onto module codes 1001 to 1004, and returns -2
 * for anything else.
 */
package com.galmevo.alarm.event;

import com.galmevo.wukit.event.BaseClibEventMapper;

/**
 * 报警设备的事件映射体
 */
public final class AlarmEventMapper extends BaseClibEventMapper {
    /**
     * 报警消息
     */
    public static final int ALARM_EVENT_MCB = 1001;
    /**
     * 通用报警消息
     */
    public static final int ALARM_EVENT_MCB_COMM = 1002;

    /**
     * 设备错误
     */
    public static final int ALARM_EVENT_DEV_ERR = 1003;

    /**
     * WiFi设备通用消息
     */
    public static final int ALARM_EVENT_WIFI_COMM = 1004;

    /**
     * 构造函数。
     *
     * @param mapperName mapper名称。
     */
    public AlarmEventMapper(String mapperName) {
        super(mapperName);
        // Each range is given as start and start plus one, so it covers exactly one event code.
        // These must match the codes in doMapEvent.
        addEventRange(1275, 1275 + 1);
        addEventRange(1284, 1284 + 1);
        addEventRange(2001, 2001 + 1);
        addEventRange(2084, 2084 + 1);
    }

    @Override
    public int doMapEvent(int originEvent, int devHandle) {
        // For example, 2001 maps to ALARM_EVENT_DEV_ERR, which is 1003, and 2084 maps to 1004. Any
        // code without a case returns -2.
        switch (originEvent) {
            case 1275:
                return ALARM_EVENT_MCB;
            case 1284:
                return ALARM_EVENT_MCB_COMM;
            case 2001:
                return ALARM_EVENT_DEV_ERR;
            case 2084:
                return ALARM_EVENT_WIFI_COMM;
            default:
                return -2;
        }
    }
}
