package com.galmevo.hmsensor.dev;

/**
 * 报警探测器的控制接口
 */
public interface IHmSensorCtrl {
    /**
     * 暂停报警
     *
     * @param time 暂停时长(秒), 0 取消暂停
     * @return 0 成功
     */
    int setPauseTime(int time);

    /**
     * 停止报警
     *
     * @return 0 成功, 不支持时 -1
     */
    int setAlarmStop();
}
