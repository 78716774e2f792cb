/*
 * Gives the shared on/off timer UI this device's fixed labels: the start, end, time point and
 * repeat texts each come from a string resource and ignore the timer passed in.
 */
package com.galmevo.wuneng.impl;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.OnOffTimerUiParser;
import com.galmevo.wuneng.R;

public class WunengTimerUiParser extends OnOffTimerUiParser {

    @Override
    public String getStartDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.wung_timer_on_desc);
    }

    @Override
    public String getEndDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.wung_timer_off_desc);
    }

    @Override
    public String getPointDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_time);
    }

    @Override
    public String getRepeatDesc(ClibTimer timer) {
        return ThemeManager.getString(R.string.cmtm_edit_repeat);
    }
}
