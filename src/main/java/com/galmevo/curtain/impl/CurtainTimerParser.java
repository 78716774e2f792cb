/*
 * Describes a curtain timer's action as closed, fully open, or open to a given percentage; any
 * other timer class gets the default description.
 */
package com.galmevo.curtain.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.curtain.R;
import com.galmevo.curtain.data.ClibCurtainTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

/**
 * 窗帘定时器的动作描述: 关闭, 全开, 或打开到某开合度.
 */
public class CurtainTimerParser extends DefaultTimerParser {

    @Nullable
    @Override
    public String parseAction(ClibTimer timer) {
        if (!(timer instanceof ClibCurtainTimer)) {
            return super.parseAction(timer);
        }
        ClibCurtainTimer curtainTimer = (ClibCurtainTimer) timer;
        if (!curtainTimer.isOpen()) {
            return ThemeManager.getString(R.string.crtn_dev_desc_close);
        }
        // For example, 100 gives the full-open text, while 60 gives the open text followed by
        // "60%".
        if (curtainTimer.getPercent() >= ClibCurtainTimer.PERCENT_OPEN) {
            return ThemeManager.getString(R.string.crtn_dev_desc_full_open);
        }
        return ThemeManager.getString(R.string.crtn_dev_desc_open) + curtainTimer.getPercent() + "%";
    }
}
