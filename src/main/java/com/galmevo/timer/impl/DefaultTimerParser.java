/*
 * Supplies the default labels and text for a timer's edit rows. The four description getters
 * return fixed localized strings whatever the timer holds, and the parse methods format the
 * timer's own fields. Action and extra description yield null, so there is no text to show for
 * them.
 */
package com.galmevo.timer.impl;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.base.ui.utils.UiUtils;
import com.galmevo.timer.R;
import com.galmevo.timer.TimerUiParser;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.wukit.tools.system.SysUtils;

public class DefaultTimerParser implements TimerUiParser{

    @Override
    public String getStartDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_start_time);
    }

    @Override
    public String getEndDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_end_time);
    }

    @Override
    public String getPointDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_time);
    }

    @Override
    public String getRepeatDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_repeat);
    }

    @NonNull
    @Override
    public String parseStartTime(ClibTimer timer) {
        // Zero-pads both fields to two digits, so hour 7 and minute 5 render as 07:05.
        return SysUtils.Format.formatText("%02d:%02d", timer.getHour(), timer.getMin());
    }

    @NonNull
    @Override
    public String parseEndTime(ClibTimer timer) {
        // Uses the off hour and minute, giving the end of a period timer in the same HH:MM form.
        return SysUtils.Format.formatText("%02d:%02d", timer.getOffHour(), timer.getOffMin());
    }

    @NonNull
    @Override
    public String parseWeekRepeat(ClibTimer timer) {
        return UiUtils.TimeEnh.getShortWeek(timer.getWeek());
    }

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        // No action text by default; OnOffTimerUiParser overrides this.
        return null;
    }

    @Nullable
    @Override
    public String parseExtraDesc(ClibTimer timer) {
        return null;
    }
}
