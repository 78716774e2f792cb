/*
 * Turns a heat valve timer into the summary text of the timer list. Every timer's time point gets
 * the same start time label. parseAction describes types 1 and 3 itself and defers to the parent
 * parser for other timer classes and other types.
 */
package com.galmevo.heatvalve.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.heatvalve.R;
import com.galmevo.heatvalve.data.ClibHeatValveTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * 地暖阀 定时器信息解析类
 */
public class McbHeatValveTimerParser extends DefaultTimerParser {
    @Override
    public String getPointDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_start_time);
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (timer instanceof ClibHeatValveTimer) {
            ClibHeatValveTimer airConTimer = (ClibHeatValveTimer) timer;
            StringBuilder sbBuilder = new StringBuilder();
            // Type 1 reads as the off label when the timer reports off; otherwise it reads as the
            // temperature label, a colon and the temperature value.
            if (airConTimer.getType() == 1) {
                if (airConTimer.isTimerOFF()) {
                    sbBuilder.append(ThemeManager.getString(R.string.cmtm_action_off));
                } else {
                    sbBuilder.append(ThemeManager.getString(R.string.htvl_timer_temp))
                            .append(":")
                            .append(UiUtils.TempHum.getCentTempDesc(airConTimer.getTemp(), 1));
                }
            } else if (airConTimer.getType() == 3) {
                // Type 3 shows the start and end temperatures as two label:value pairs joined by a
                // slash, both under the same temperature label.
                sbBuilder.append(ThemeManager.getString(R.string.htvl_timer_temp))
                        .append(":")
                        .append(UiUtils.TempHum.getCentTempDesc(airConTimer.getStartTemp(), 1))
                        .append("/")
                        .append(ThemeManager.getString(R.string.htvl_timer_temp))
                        .append(":")
                        .append(UiUtils.TempHum.getCentTempDesc(airConTimer.getEndTemp(), 1));
            }
            // An empty builder, as for type 6, falls back to the parent's description.
            if (sbBuilder.length() > 0) {
                return sbBuilder.toString();
            }
        }
        return super.parseAction(timer);
    }
}
