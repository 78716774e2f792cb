/*
 * Supplies timer texts for this breaker module: fixed theme strings for the start and end
 * descriptions, and an action string for each timer. For a ClibMcbWnTimer the action comes from
 * its on/off state at index 0. Any other timer type falls back to the parent parser.
 */
package com.galmevo.mcbwuneng.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.mcbwuneng.R;
import com.galmevo.mcbwuneng.data.ClibMcbWnTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * 断路器定时器解析器
 */
public class McbWnTimerParser extends DefaultTimerParser {

    @Override
    public String getStartDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.mbpg_timer_on_desc);
    }

    @Override
    public String getEndDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.mbpg_timer_off_desc);
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (!(timer instanceof ClibMcbWnTimer)) {
            return super.parseAction(timer);
        }

        ClibMcbWnTimer mcbWnTimer = (ClibMcbWnTimer) timer;
        // Only index 0 is read, so the action text reflects a single on/off state.
        return mcbWnTimer.isOnOff(0) ?
                ThemeManager.getString(R.string.mbpg_power_on) :
                ThemeManager.getString(R.string.mbpg_power_off);
    }
}
