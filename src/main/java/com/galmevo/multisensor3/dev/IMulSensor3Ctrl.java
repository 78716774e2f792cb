package com.galmevo.multisensor3.dev;

import com.galmevo.multisensor3.data.Clib3In1Sensor;

/**
 * 3合1传感器控制接口, by a sensor and by its group.
 */
public interface IMulSensor3Ctrl {
    /**
     * 停止鸣响
     *
     * @return true 成功
     */
    boolean stopAlarm();

    /** 传感器状态, 无数据时 null */
    Clib3In1Sensor getSensorInfo();
}
