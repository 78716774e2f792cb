/*
 * Turns a KXM thermostat timer into its action text for the timer list. Timers of any other class
 * go to the default parser.
 */
package com.galmevo.kxmaircon.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.data.ClibKxmAirconTimer;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * Builds the action text shown for a KXM timer in the timer list.
 */
public class KxmAirconTimerParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer clibTimer) {
        if (clibTimer instanceof ClibKxmAirconTimer) {
            ClibKxmAirconTimer timer = (ClibKxmAirconTimer) clibTimer;
            // 类型2关闭, 1和3只开启, 其余开启并带模式与温度
            if (timer.getType() == 2) {
                return ThemeManager.getString(R.string.cmac_power_off);
            }
            if (timer.getType() == 1 || timer.getType() == 3) {
                return ThemeManager.getString(R.string.cmac_power_on);
            }
            // Every type other than 1, 2 and 3 reaches this line, including 0. The power-on text,
            // mode and temperature are joined with two spaces. The temperature goes to the Celsius
            // formatter with no second argument, unlike in the LK parser.
            return ThemeManager.getString(R.string.cmac_power_on) + "  "
                    + KxmAirconUtil.parseModeDesc(timer.getMode()) + "  "
                    + UiUtils.TempHum.getCentTempDesc(timer.getTemp());
        }
        return super.parseAction(clibTimer);
    }
}
