/*
 * Turns an LK thermostat timer into its action text. A timer that is not open gives the power-off
 * text. An open one gives the power-on text with work mode, run mode, fan speed and temperature.
 * Timers of any other class go to the default parser.
 */
package com.galmevo.lkaircon.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.lkaircon.R;
import com.galmevo.lkaircon.data.ClibLkAirconTimer;
import com.galmevo.lkaircon.ui.util.LkAirconUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * Builds the action text shown for an LK timer in the timer list.
 */
public class LkAirconTimerParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer clibTimer) {
        if (clibTimer instanceof ClibLkAirconTimer) {
            ClibLkAirconTimer timer = (ClibLkAirconTimer) clibTimer;
            // Only the open flag decides power off; the mode fields of such a timer are not shown.
            // The temperature below is formatted with an extra argument of 1, which the KXM parser
            // does not pass.
            if (!timer.isOpen()) {
                return ThemeManager.getString(R.string.cmac_power_off);
            }
            // 开启  工作模式  运行模式  风速  温度
            return ThemeManager.getString(R.string.cmac_power_on) + "  "
                    + LkAirconUtil.parseWorkMode(timer.getSceneMode()) + "  "
                    + LkAirconUtil.parseRunMode(timer.getRunMode()) + "  "
                    + LkAirconUtil.parseWindSpeed(timer.getWindSpeed()) + "  "
                    + UiUtils.TempHum.getCentTempDesc(timer.getTemp(), 1);
        }
        return super.parseAction(clibTimer);
    }
}
