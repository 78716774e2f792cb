package com.galmevo.base.api;

import android.support.annotation.Nullable;

/**
 * <p>
 * 报警设备接口，用于判断设备是否含有某些告警信息，或者报警类型
 * </p>
 * */
public interface AlarmDev {
    /**
     * These are distinct codes, not bit flags: ALARM_PAUSE is 0x03. Never test them with a mask.
     * Compare with equality, as callers here do against ALARM_NONE.
     */
    int ALARM_NONE = 0x00;      // 无报警
    int ALARM_NORMAL  = 0x01;   // 普通报警
    int ALARM_POWER  = 0x02;    // 电量报警
    int ALARM_PAUSE  = 0x03;    // 暂停报警
    int ALARM_WARN  = 0x04;     // 警告

    /**
     * <p>
     * 获取设备当前的报警类型
     * </p>
     *
     * @return {@link #ALARM_NONE}, {@link #ALARM_NORMAL}, ...
     * */
    int hasAlarm();

    /**
     * <p>
     * 获取支持的报警类型列表
     * </p>
     *
     * @return 支持的报警类型
     * */
    @Nullable
    int[] getSupportAlarmType();

    /**
     * <p>
     * 解析设备报警类型，主要用于含有解析子类型的数据
     * </p>
     *
     * @param type 报警类型
     * @param parser 对应报警类型的参数
     *
     * @return 返回报警的解析结果，或者null
     * */
    @Nullable
    String parseAlarmType(int type, Object parser);

    /**
     * <p>
     * 解析具体的报警类型
     * </p>
     *
     * @param type 报警类型
     * @return 返回报警结果字符串
     * */
    @Nullable
    String parseAlarm(int type);
}
