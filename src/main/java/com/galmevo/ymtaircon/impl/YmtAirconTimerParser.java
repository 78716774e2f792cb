/*
 * Turns a timer into its action text for display. Air-conditioner timers of type 2 read as power
 * off, and types 1 and 3 as power on. Any other type reads as power on followed either by PM2.5
 * and wind, when the extended type is 3, or by mode and temperature. Timers of other classes fall
 * back to DefaultTimerParser.
 */
package com.galmevo.ymtaircon.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.kxmaircon.R;
import com.galmevo.kxmaircon.ui.util.KxmAirconUtil;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;
import com.galmevo.ymtaircon.data.ClibYmtAirconTimer;
import com.galmevo.ymtaircon.helper.YmtAirconUtil;

public class YmtAirconTimerParser extends DefaultTimerParser {
    /**
     * Fixed at construction; decides whether the PM2.5 part is included for extended type 3
     * timers.
     */
    private boolean mXfSupportPm25;

    public YmtAirconTimerParser(boolean xfSupportPm25) {mXfSupportPm25 = xfSupportPm25;}
    @Nullable
    @Override
    public String parseAction(ClibTimer clibTimer) {
        if (clibTimer instanceof ClibYmtAirconTimer) {
            ClibYmtAirconTimer ymtAirconTimer = (ClibYmtAirconTimer) clibTimer;
            if (ymtAirconTimer.getType() == 2) {
                // 关闭
                return ThemeManager.getString(R.string.cmac_power_off);
            } else {
                if (ymtAirconTimer.getType() == 3 ||
                        ymtAirconTimer.getType() == 1) {
                    // 开启
                    return ThemeManager.getString(R.string.cmac_power_on);
                } else {
                    StringBuilder desp = new StringBuilder();
                    // Extended type 3 gives the fresh-air text: power on, then the PM2.5 value
                    // with its unit when enabled, then the wind description.
                    if (ymtAirconTimer.getYmtExtType() == 3) {
                        desp.append(ThemeManager.getString(R.string.cmac_power_on)).append("  ");
                        if (mXfSupportPm25) {//显示pm2.5
                            // Negative readings are shown as 0, so -5 displays as 0.
                            int pm25 = ymtAirconTimer.getPM25() < 0 ? 0 : ymtAirconTimer.getPM25();
                            desp.append(pm25)
                                    .append(ThemeManager.getString(com.galmevo.ymtaircon.R.string.ymac_fresh_air_pm25_unit))
                                    .append("  ");
                        }
                        desp.append(YmtAirconUtil.getWindStr(ymtAirconTimer.getWind()));
                    } else {
                        // Parts are separated by two spaces: power on, the mode description, then
                        // the Celsius temperature text.
                        desp.append(ThemeManager.getString(R.string.cmac_power_on)).append("  ")
                                .append(KxmAirconUtil.parseModeDesc(ymtAirconTimer.getMode()))
                                .append("  ")
                                .append(UiUtils.TempHum.getCentTempDesc(ymtAirconTimer.getTemp()));
                    }
                    return desp.toString();
                }
            }
        }

        return super.parseAction(clibTimer);
    }
}
