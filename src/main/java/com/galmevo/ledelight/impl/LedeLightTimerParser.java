/*
 * Describes lede light timers in timer lists. The action text is power on or power off, taken from
 * the timer's stat. The extra text is the timer brightness as a percentage and appears only when
 * the stat turns the light on. Other timers, and light timers with no stat, fall back to
 * DefaultTimerParser.
 */
package com.galmevo.ledelight.impl;

import android.support.annotation.Nullable;

import com.galmevo.base.ui.theme.ThemeManager;
import com.galmevo.ledelight.R;
import com.galmevo.ledelight.data.ClibLedeLightTimer;
import com.galmevo.timer.data.ClibTimer;
import com.galmevo.timer.impl.DefaultTimerParser;

public class LedeLightTimerParser extends DefaultTimerParser {

    @Override
    @Nullable
    public String parseAction(ClibTimer clibTimer) {
        if(clibTimer instanceof ClibLedeLightTimer){
            final ClibLedeLightTimer lightTimer = (ClibLedeLightTimer) clibTimer;
            if(lightTimer.mTimerStat != null){
                return lightTimer.mTimerStat.isOnoff() ?
                        ThemeManager.getString(R.string.wlgt_lede_power_on) : ThemeManager.getString(R.string.wlgt_lede_power_off);
            }
        }
        // Reached for other timer types and for light timers without a stat.
        return super.parseAction(clibTimer);
    }

    @Override
    @Nullable
    public String parseExtraDesc(ClibTimer clibTimer) {
        if(clibTimer instanceof ClibLedeLightTimer){
            final ClibLedeLightTimer lightTimer = (ClibLedeLightTimer) clibTimer;
            if(lightTimer.mTimerStat != null && lightTimer.mTimerStat.isOnoff()){
                // A timer light of 60 gives "60%". A power-off stat falls through to the parent
                // instead.
                return lightTimer.getTimerLight() + "%";
            }
        }
        return super.parseExtraDesc(clibTimer);
    }
}
