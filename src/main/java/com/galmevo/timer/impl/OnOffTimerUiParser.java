/*
 * Reuses every default label and format and only changes the action text to on or off.
 */
package com.galmevo.timer.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.timer.R;
import com.galmevo.timer.data.ClibTimer;

/**
 * Description：动作定时器的默认解析器
 */

public class OnOffTimerUiParser extends DefaultTimerParser{


    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        // A period timer always reports the on string; otherwise the timer's open flag picks on or
        // off.
        return (timer.isPeriod() || timer.isOpen()) ? ThemeManager.getString(R.string.cmtm_action_on)
                : ThemeManager.getString(R.string.cmtm_action_off);
    }

}
