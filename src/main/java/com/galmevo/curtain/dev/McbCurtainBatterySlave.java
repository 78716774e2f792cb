/*
 * Adds battery reporting to the gateway curtain slave: getBattery reads the level from the curtain
 * data, hasAlarm turns a low level into a power alarm once the data is valid, and parseAlarm gives
 * the power alarm text only while that alarm is present.
 */
package com.galmevo.curtain.dev;

import android.support.annotation.Nullable;

import com.galmevo.base.api.AlarmDev;
import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtain;
import com.galmevo.curtain.data.McbCurtainInfo;

/**
 * 电池款网关窗帘(扩展类型59): 在普通网关窗帘之上报告电量与低电量告警;
 * 设置页另有运行模式、继电器速度和手拉开关.
 */
public class McbCurtainBatterySlave extends McbCurtainSlave implements AlarmDev {

    public McbCurtainBatterySlave(McbCurtainInfo info) {
        super(info);
    }

    /**
     * @return 电池电量, 无数据时为 0
     */
    public byte getBattery() {
        ClibCurtain curtain = getCurtainData();
        return curtain != null ? curtain.getBattery() : 0;
    }

    @Override
    public int hasAlarm() {
        // Invalid data gives no alarm, whatever level getBattery would report.
        if (!checkDataValid()) {
            return ALARM_NONE;
        }
        return UiUtils.Dev.isLowPowerAlarm(getBattery()) ? ALARM_POWER : ALARM_NONE;
    }

    @Nullable
    @Override
    public int[] getSupportAlarmType() {
        // An empty array rather than null.
        return new int[0];
    }

    @Nullable
    @Override
    public String parseAlarmType(int type, Object parser) {
        return null;
    }

    @Nullable
    @Override
    public String parseAlarm(int type) {
        // The type argument is not consulted; the text depends only on hasAlarm's current result.
        return hasAlarm() == ALARM_POWER ? ThemeManager.getString(R.string.bsvw_comm_alarm_power) : null;
    }
}
